/*
 * Splits a received packet into type (byte 0), packet number (byte 1), payload (bytes 2 to size-2)
 * and trailing CRC byte, read as unsigned values.
 */
package eu.fenterex.mtracepc;

public class EcgPack {
	public int type;
	public int nrp;
	public int crc7;
	public int size;
	public byte[] data;
	
	public EcgPack(byte tmp[]){
		size=tmp.length;
		data= new byte[size-3];
		type=(0x000000FF & ((int)tmp[0]));
		nrp=(0x000000FF & ((int)tmp[1]));
		for(int i=0;i<(size-3);i++){
				data[i]=(tmp[i+2]);
			}
		crc7=(0x000000FF & ((int)tmp[size-1]));
	}
}
