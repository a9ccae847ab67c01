/*
 * Holds int, boolean and string slots and saves them as text joined by "#!#" to two private app
 * files, the named file and a copy ending in "_2". Load falls back to the copy when the main file
 * doesn't parse. Save writes only after the caller sets isNeedSave. File access is skipped while
 * CGU._isTest is true.
 */
package ZenleBex.UiBase;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class SysData {
	public SysData(int cntBoolean,int cntInt,int cntStr,String fileName) {
		super();
		szFileName=fileName;
		// A count below 2 still allocates one slot.
		an=(cntInt>1)?new int[cntInt]:new int[1];
		ab=(cntBoolean>1)?new boolean[cntBoolean]:new boolean[1];
		aStr=(cntStr>1)?new String[cntStr]:new String[1];
		isNeedSave=false;
		for(int i=0;i<an.length;i++) an[i]=0;
		for(int i=0;i<ab.length;i++) ab[i]=false;
		for(int i=0;i<aStr.length;i++) aStr[i]="";
		_checkData=0;
		CGU._AddSysData(this);
	}
	public boolean isNeedSave=false;
	public int an[]=null;
	public boolean ab[]=null;
	int _checkData=0;
	public String aStr[]=null;
	public String szFileName;
	public String _GetData(){
		// The fields are _checkData, then the ints, the booleans as 1 or 0, then the strings. For
		// example, two ints, one boolean and one string give "0#!#5#!#7#!#1#!#abc".
		String strData=String.format("%d",_checkData);
		for(int i=0;i<an.length;i++){
			strData=strData+String.format("#!#%d",an[i]);
		}
		for(int i=0;i<ab.length;i++){
			strData=strData+String.format("#!#%d",ab[i]?1:0);
		}
		for(int i=0;i<aStr.length;i++){
			strData=strData+String.format("#!#%s",aStr[i]);
		}
		return strData;
	}
	public void _SetData(String str){
		_checkData=0;
		// The limit -1 keeps trailing empty fields, so an empty last string still counts.
		String datas[]=str.split("#!#", -1);
		if(datas.length<an.length+1+ab.length+aStr.length){
			// Too few fields leave the slots unchanged and _checkData at 0, so Load tries the copy
			// next.
			return;
		}
		for(int i=0;i<an.length;i++){
			an[i]=CGU.atoi(datas[i+1]);
		}
		for(int i=0;i<ab.length;i++){
			ab[i]=(CGU.atoi(datas[an.length+1+i])>0);
		}
		for(int i=0;i<aStr.length;i++){
			aStr[i]=datas[an.length+1+ab.length+i];
		}
		_checkData=1;
	}
	public void Load(){
		//标准数据
		_Load(szFileName);
		// _checkData is 1 only after _SetData parsed the main file.
		if(_checkData!=1){
			_Load(szFileName+"_2");//备用数据
		}
	}
	public void _Load(String fileName){
			if(CGU._isTest==false){
			    try { 
			        FileInputStream in =CGU._ac.openFileInput(fileName); 
			        if(in != null){ 
			            int length = in.available(); 
			            if(length>=1) { 
			               byte [] buffer = new byte[length+1]; 
			               // Reads the available() bytes and decodes them as UTF-8.
			               in.read(buffer);
			               buffer[length]=0;
			               String ss=EncodingUtils.getString(buffer, 0, length, "UTF-8"); 
			               _SetData(ss);
			            }
			            in.close(); 
			         } 
			    } catch (FileNotFoundException e) { 
			           e.printStackTrace(); 
			    } catch (IOException e) { 
			           e.printStackTrace(); 
			    } 
			}
	}
	public void Save(){
		// Save does nothing unless isNeedSave is true.
		if(isNeedSave==false) return;
		_Save(szFileName);
		_Save(szFileName+"_2");//备用数据	
	}
	public void _Save(String fileName){
		if(CGU._isTest==false){
		    try { 
		    	FileOutputStream out =CGU._ac.openFileOutput(fileName,Context.MODE_PRIVATE); 
		        if(out != null){ 
		            String s=_GetData();//需要保存的数据 
		            out.write(s.getBytes()); 
		            out.close();
		            // The flag clears after the main file is written, and the copy is still
		            // written after it.
		            isNeedSave=false;
		        } 
		     } catch (FileNotFoundException e) { 
		           e.printStackTrace(); 
		     } catch (IOException e) { 
		           e.printStackTrace(); 
		     } 
		}
	}
}
