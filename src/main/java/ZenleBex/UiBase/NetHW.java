/*
 * Runs one network request at a time on a background thread and reports progress through the
 * volatile flagNet, which the caller polls. Mode 0 reads a URL's text into strResult. Mode 1 opens
 * the URL with an ACTION_VIEW intent. Values below 100 mean busy, 100 to 999 mean idle or failed,
 * and 1000 means done.
 */
package ZenleBex.UiBase;

import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class NetHW {
	String strUrl="";
	public volatile int flagNet=999;//连网状态值
						//100以下 连接中
						//100 出错
						//1000以上 ok
	public String strResult="";
	public String strResultNoChinese="";
	int mode=0;//0 从网上读文本Result, 1 打开网页
	public boolean StartUrl(String uu){
		// A new request is accepted only when none is running, and the starting value 999 counts
		// as idle.
		if(flagNet>=100){
			strUrl=uu;
			_SetNetData(0);
			return true;
		}else{
			return false;
		}
	}
	public boolean OpenUrl(String uu){
		if(flagNet>=100){
			strUrl=uu;
			_SetNetData(1);
			return true;
		}else{
			return false;
		}
	}
	void _SetNetData(int m){
		strResult="";
		strResultNoChinese="";
		mode=m;
		flagNet=1;
		ThreadNet tNet=new ThreadNet();
		tNet.start();
	}
	public String GetResult(){
		// The starting value 999 also returns "error" until a request succeeds.
		if(flagNet<100) return "";
		if(flagNet>=1000) return strResult;
		return "error";
	}
	public class ThreadNet extends Thread{
		public void run(){
			try {
				flagNet=2;
				switch(mode){
				default: {
					URL url=new URL(strUrl);
					flagNet=3;
					BufferedReader br=new BufferedReader(new InputStreamReader(url.openStream(),"utf-8"));
					flagNet=4;
					strResult="";
					String line=null;
					try {
					while((line=br.readLine())!=null){
						// The lines are joined without line breaks.
						strResult=strResult+line;		
					}
					} finally {
						br.close();
					}
					strResultNoChinese=strResult;
					// Removes leading characters below '\r' or above 127, such as a byte-order
					// mark, and stops at the first printable ASCII character.
					while(strResultNoChinese.length()>0){
						if(!((strResultNoChinese.charAt(0)<'\r')||(strResultNoChinese.charAt(0)>127))) break;
						strResultNoChinese=strResultNoChinese.substring(1);
					}
					flagNet=1000;
				}break;
				case 1: {		      
					Uri uri=Uri.parse(strUrl);
					Intent intent= new Intent(Intent.ACTION_VIEW, uri);
					CGU._ac.startActivity(intent);
					flagNet=1000;
				}break;
				}						
					    
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception reaches the error state 100.
				flagNet=100;
			}	
			
		}
	}	
}
