package com.telletor.tydom.app.migration.oldconfiguration;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Holds the key data parsed from a gateway configuration file: two 25-byte blocks, two 4-byte
 * identifiers and up to 64 records keyed by a 24-bit address.
 */
public class Gateway {

	private KeyDatas keyDatas;
	
	/**
	 * Read datas from inputStream
	 */
	public byte[] readGatewayFile(InputStream flux){ 
	   byte [] buffer=null;
	   try {   
		   // The stream is read to its end, so the buffer holds every byte it delivers.
		   // If reading throws, the method returns null.
		   ByteArrayOutputStream out = new ByteArrayOutputStream();
		   byte [] chunk = new byte[4096];
		   int n;
		   while ((n = flux.read(chunk)) != -1) out.write(chunk, 0, n);
		   buffer = out.toByteArray();
	   }  
	   catch (FileNotFoundException e){
		 e.printStackTrace();
	   }  
	   catch (IOException e){ 
		 e.printStackTrace();
	   }  
	   finally {
		 try {
			 flux.close();
		 }
		 catch (IOException e){
			 e.printStackTrace();
		 }
	   }
	  
	   return buffer;
	}
	
	/**
	 * Expects at least 700 bytes, or arraycopy throws. Layout: bytes 0-1 unused, 2-26 topoNet,
	 * 27-51 topoUser, 52-55 alarmId, 56-59 domesticId, then 64 records of 10 bytes at 60-699.
	 */
	public void MemoGatewayDatas(byte[] datas){
		keyDatas = new KeyDatas();	
		System.arraycopy(datas, 2, keyDatas.topoNet, 0, 25);
		System.arraycopy(datas, 27, keyDatas.topoUser, 0, 25);	
		System.arraycopy(datas, 52, keyDatas.alarmId, 0, 4);
		System.arraycopy(datas, 56, keyDatas.domesticId, 0, 4);	

		for (int i = 0; i < 64; i++) {
			byte [] commodDatas = new byte [10]; 
			System.arraycopy(datas, 60+i*10, commodDatas, 0, 10);
			// Little-endian 24-bit address from record bytes 1-3; byte 0 is not part of it.
			// Example: bytes 1..3 = 0x34, 0x12, 0x01 give 0x011234.
			int adress = ((getUnsignedByte(commodDatas[3]) << 16) & 0xFF0000) + ((getUnsignedByte(commodDatas[2]) << 8) & 0xFF00) + (getUnsignedByte(commodDatas[1]) & 0xFF);
			// 0xFFFFFF marks an empty slot. A repeated address replaces the earlier record in the
			// map.
			if (adress != 0xFFFFFF) keyDatas.commod.put(adress, commodDatas);
		}
	}
	
	/**
	 * class implementing the key dats from Gateway file  
	 *
	 */
	private class KeyDatas{
		private byte[] topoNet;
		private byte[] topoUser;
		private byte[] alarmId;
		private byte[] domesticId;
		HashMap<Integer,byte[]> commod;
		
		private KeyDatas (){
			topoNet = new byte [25];
			topoUser = new byte [25];
			alarmId = new byte [4];
			domesticId = new byte [4];
			commod = new HashMap<Integer,byte[]>();
		}
	}
	/**
	* The result is still a signed byte; callers mask it to obtain the unsigned value.
	* @param value	byte value
	* @return the same byte value
	*/
	private byte getUnsignedByte(byte value){
		if (value < 0) return (byte) (value+256);
		return  value;
	}
}
