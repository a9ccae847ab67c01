/*
 * Generates deterministic numbers from two 256-entry tables. The seed's top byte sets a rotation
 * offset and bits 16 to 23 (mod 4) choose one of four table layouts. Both tables are then shuffled
 * with the seed. Rand reads the entries in order and reshuffles after 256 draws.
 */
package ZenleBex.UiBase;

public class RandHW {
	int m_nSeed=0;

	public RandHW() {
		super();
		SetRandSeed(0);
	}
	public void SetRandSeed(int n){
		_SetRandSeed(n,true);
	}
	public  void _SetRandSeed(int n,boolean isNewSeed){
		if(isNewSeed){
			m_nSeed=n;
			// For seed 0x05020000, temp is 5 and mode is 2, so ar256_0[i]=(i+5)%256 and
			// ar256_1[i]=255 minus that.
			temp=n>>24;
			temp=Math.abs(temp);
			n=0x00ff0000&n;
			n=n>>16;
			mode=n%4;
			switch(mode){
			case 0:{
				for(index=0;index<256;index++){
					if(index+temp>255) 
						ar256_0[index]=ar256_1[index]=(index+temp)%256;
					else ar256_0[index]=ar256_1[index]=index+temp;
				}
			}break;
			case 1:{
				for(index=0;index<256;index++){
					if(index+temp>255) 
						ar256_1[index]=(index+temp)%256;
					else ar256_1[index]=index+temp;
					ar256_0[index]=255-ar256_1[index];
				}
			}break;
			case 2:{
				for(index=0;index<256;index++){
					if(index+temp>255) 
						ar256_0[index]=(index+temp)%256;
					else ar256_0[index]=index+temp;
					ar256_1[index]=255-ar256_0[index];
				}
			}break;
			default:{
				for(index=0;index<256;index++){
					if(index+temp>255) 
						ar256_0[index]=(255-(index+temp)%256);
					else ar256_0[index]=255-(index+temp);
					ar256_1[index]=ar256_0[index];
				}
			}break;
			}			
		}else{
			// A reshuffle without a new seed only increments m_nSeed, because n is replaced from
			// m_nSeed just below.
			m_nSeed++;
		}
		
		n=m_nSeed;
		int nn=Math.abs(n+1)%(8192*1024);
		index=0;
		// 两个表各自按当前rand打乱
		if(n%2==0){
			rand=ar256_0[index];
			for(index=0;index<256;index++){
				int sum=index+rand+(rand%73)+(rand%13);
				if((rand%2)==0){
					rand=sum+ar256_0[index]+nn+1;
				}else{
					rand=sum+(ar256_0[index]+1)*nn;
				}
				rand=Math.abs(rand)%256;
				temp=ar256_0[index];
				ar256_0[index]=ar256_0[rand];
				ar256_0[rand]=temp;
				sum=index+rand+(rand%93)+(rand%11);
				if((rand%2)==0){
					rand=sum+ar256_1[index]+nn+2;
				}else{
					rand=sum+(ar256_1[index]+2)*nn;
				}
				rand=Math.abs(rand)%256;
				temp=ar256_1[index];
				ar256_1[index]=ar256_1[rand];
				ar256_1[rand]=temp;
			}
		}else{
			rand=ar256_0[1];
			for(index=0;index<256;index++){
				int sum=index+rand+(rand%73)+(rand%13);
				if((rand%2)==0){
					rand=sum+ar256_0[index]+nn+1;
				}else{
					rand=sum+(ar256_0[index]+1)*nn;
				}
				rand=Math.abs(rand)%256;
				temp=ar256_0[index];
				ar256_0[index]=ar256_0[rand];
				ar256_0[rand]=temp;
				sum=index+rand+(rand%93)+(rand%11);
				if((rand%2)==0){
					rand=sum+ar256_1[index]+nn+2;
				}else{
					rand=sum+(ar256_1[index]+2)*nn;
				}
				rand=Math.abs(rand)%256;
				temp=ar256_1[index];
				ar256_1[index]=ar256_1[rand];
				ar256_1[rand]=temp;
			}
		}
		// -1 makes the next Rand read entry 0.
		idx256 = -1;
	}
	int idx256=-1;
	int ar256_0[]=new int[256];
	int ar256_1[]=new int[256];
	int rand;
	int temp,temp3,temp4,index;
	int mode;
	public int Rand(int nn){
		if(nn==0) return 0;
		// Reaching 255 triggers a reshuffle, so the entries at indices 0 to 255 are each used once
		// per shuffle.
		if(idx256<0||idx256>255||idx256==255){
			_SetRandSeed(ar256_0[255]+ar256_1[255]*256+ar256_0[254]*256*256,false);
		}
		idx256++;
		int n=nn;
		if(n<0) n=Math.abs(n);
		// Below 256 the result is one table entry mod n, so an entry of 200 with nn=6 gives 2.
		// Larger ranges combine both tables into 0 to 65535 first. nn=0 returns 0, and a negative
		// nn is treated as its absolute value.
		if(n<256) return Math.abs(ar256_0[idx256])%n;
		return (Math.abs(ar256_0[idx256])+Math.abs(ar256_1[idx256])*256)%n;
	}
}
