/*
 * Static helpers for random test values; all but the letter methods draw from one shared Random
 * instance.
 */
package com.synolor.tools.common.util;

import java.sql.Timestamp;
import java.util.Random;

public class RandomUtil {
	
	private static final Random RANDOM = new Random();
	
	public static String getRandomStr(int length){
		StringBuffer sb = new StringBuffer();
		
		for(int i=0;i<length;i++){
			sb.append(getRandomChar());
		}
	
		return sb.toString();
	}
	
	public static char getRandomChar(){
		// Math.random() is in [0,1), so random is 0 to 25 and the result runs from 'a' to 'z'.
		int random=(int)(Math.random()*26);     
		int randChar='a'+random;   
		return(char)randChar;  
	}
	
	public static int getRandomInt(){
		return RANDOM.nextInt();
	}
	
	public static int getRandomInt(int n){
		return RANDOM.nextInt(n);
	}
	
	public static long getRandomLong(){
		return RANDOM.nextLong();
	}
	
	public static boolean getRandomBoolean(){
		return RANDOM.nextBoolean();
	}
	
	public static float getRandomFloat(){
		return RANDOM.nextFloat();
	}
	
	public static Timestamp getRandomTimestamp(){
		long curMillis = System.currentTimeMillis();
		// Shifts the current time by a random long of random sign.
		curMillis += RANDOM.nextLong() * (RANDOM.nextBoolean()? 1 : -1);
		
		return new Timestamp(curMillis);
	}
	
	
	public static Enum getRandomEnum(Class<? extends Enum> clazz){
		Enum[] enumValues = clazz.getEnumConstants();
		int randInt = 0;
		// Redraws until the constant's name does not start with Unused, so such constants are
		// never returned.
		do{
			randInt = getRandomInt(enumValues.length);
		}while( enumValues[randInt].toString().startsWith("Unused"));
		
		return enumValues[randInt];
	}
	
	public static void main(String[] args){
		for (int i=0;i<10;i++)
			System.out.println(getRandomStr(6));
	}
}
