/*
 * Two string helpers: one cuts a string to a byte length without splitting a multi-byte character,
 * the other pulls a display name or bare address out of a mail header value.
 */
package com.synolor.tools.common.util;

import java.io.UnsupportedEncodingException;

import org.apache.axis.utils.StringUtils;

public class MyStringUtils {
	/**
	 * 根据传入的中文字符集(unicode或者UTF-8)和字节数,以及字符串,从该字符串的指定字节数位置
	 * 截取字符串,返回从0到指定字节数位置的字符串,可用于解决中文乱码问题
	 * @param chinese_char_len 中文编码,可选值为2和3,2:Unicode编码,一个汉字占2个字节, 3:UTF-8编码,一个汉字占3个字节
	 * @param source 原始字符串
	 * @param sum 要截取的字节数位置
	 * @return 返回乱码处理后的字符串
	 */
	public static String splitChinese(int chinese_char_len,String source, int sum) throws Exception{
         if(chinese_char_len < 2 || 3 < chinese_char_len){
        	 throw new Exception("chinese_char_len可选值为2和3,2:Unicode编码,一个汉字占2个字节, 3:UTF-8编码,一个汉字占3个字节");
         }
         // index is the last byte to keep; a sum of 1 or less returns the whole source unchanged.
         int index = sum - 1;        
         if(null == source || "".equals(source)){
             return source;
         }
         if(index <= 0){
             return source;
         }
         byte[] bt = null;
         try {
              if(chinese_char_len == 2){
                   // For length 2 the bytes come from the platform default charset, not an
                   // explicit encoding.
                   bt = source.getBytes();
              }else{
                   bt = source.getBytes("UTF-8");
              }
         } catch (UnsupportedEncodingException e) {
              e.getMessage();
         }
         if(null == bt){
              return source;
         }
         if(index > bt.length - 1){
             index = bt.length - 1;
         }
         // A negative byte belongs to a multi-byte character, so the run of negative bytes ending
         // at index is counted and the incomplete remainder dropped. E.g. UTF-8 "a中文" with sum 5:
         // index 4, bytes 4 down to 1 are negative so jsq is 4, 4 % 3 is 1, index becomes 3 and
         // the result is "a中".
         if(bt[index] < 0){
             int jsq = 0;
             for(int num = index ; num >= 0 ; num--){
                 if(bt[num] < 0){
                     jsq++;
                     continue;
                 }
                 break;
             }
             int m = 0;
             if(chinese_char_len == 2){
                  m = jsq % 2;
                  index = index - m;
                  String substrx = new String(bt,0,index + 1);
                  return substrx;
             }
             m = jsq % 3;
             index = index - m;
             String substrx = null;
             try {
				substrx = new String(bt,0,index + 1,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.getMessage();
			}
             return substrx;
         }
         String substrx = null;
         if(chinese_char_len == 2){
        	 substrx = new String(bt,0,index + 1);
             return substrx;	  
         }
         try {
			substrx = new String(bt,0,index + 1,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.getMessage();
		}  
        return substrx;
   }
 
	/**
	 * 获得标题(如果没有)或者发件人
	 */
	public static String getDisplayOrFrom(String fromTo){
		//获得发件人显示标题,如果没有空标题,就获得邮箱
		String title = "";
		if(fromTo.startsWith("["))
			fromTo = fromTo.substring(1);
		if(fromTo.endsWith("]"))
			fromTo = fromTo.substring(0, fromTo.length()-1);
		// E.g. "[Name <addr>]" loses its brackets and yields "Name"; "<addr>" with no display part
		// yields "addr"; an empty value yields "".
		if(!StringUtils.isEmpty(fromTo)){
			if(fromTo.indexOf(" <")>-1)
				title = fromTo.split(" <")[0];
			else if(fromTo.indexOf("\"<")>-1)
				title =fromTo.split("\"<")[0];
			else{
				if(fromTo.startsWith("<"))
					fromTo = fromTo.substring(1,fromTo.length());
				if(fromTo.endsWith(">"))
					fromTo = fromTo.substring(0,fromTo.length()-1);
				title = fromTo;
			}
		}
		return title;
	}
}
