/*
 * Stopwatch over System.currentTimeMillis with three states held in sts. While playing, time
 * stores a start reference (now minus elapsed). While paused, it stores the elapsed millis, and
 * when stopped it is zero.
 */
package com.obdator;

public class Time{
	//STS = 0 stop, 1 play, 2 pause
	public long time;
	private byte sts;
	
	Time(){
		time = 0;
		sts = 0;
	}
	Time(boolean start){
		time = 0;
		sts = 0;
		play();
	}
	
	public void play(){
		if(sts==2){
			// Resuming from pause turns elapsed back into a reference: paused at 1500 ms with now
			// at 10000 gives time 8500.
			time=System.currentTimeMillis()-time;
			sts = 1;
		}else{
			time = System.currentTimeMillis();
			sts = 1;
		}
	}
	public void pause(){
		if(sts!=1)return;
		time=System.currentTimeMillis()-time;
		sts = 2;
	}
	public void stop(){
		time = 0;
		sts = 0;
	}
	public long get(){
		if(sts==1)return System.currentTimeMillis()-time;
		else if(sts==2)return time;
		else return 0;
	}
	public boolean isPlay(){
		return sts==1;
	}
	public boolean isPause(){
		return sts==2;
	}
	public boolean isStop(){
		return sts==0;
	}
	public void set(int millis){
		// Paused, time holds the elapsed millis themselves.
		if(sts==2)time = millis;
		else time = System.currentTimeMillis()-millis;
	}
	public String toSave() {
		// Saved as the one-digit state followed by time, so paused at 1500 gives "21500". toLoad
		// splits it back the same way.
		return String.valueOf(sts)+String.valueOf(time);
	}
	public void toLoad(String load){
		String loadX = "";
		sts = (byte)Integer.parseInt(""+load.charAt(0));
		for(int a=1;a<load.length();a++)loadX+=load.charAt(a);
		time=Long.parseLong(loadX);
	}
	public void copy(Time load){
		time = load.time;
		sts = load.sts;
	}
}
