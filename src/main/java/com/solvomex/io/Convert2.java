package com.solvomex.io;

/**
 * Converts between an int and 4 bytes in little-endian order.
 */
public class Convert2 {

	/**
	 * 
	 * int는 4byte이며 bit로 표현하면 2진수 32개로 이루어져 있다.(이진수 32개)
	 * 2진수 32bit는 16진수 8개로 표현할 수 있으며 각각의 16진수는 byte안에서 순서를 가진다.
	 * 0xff == 1111 1111 == 255
		 
	 사용방법 : byte[] bytes = intoBytes(int해당값);
	 		  int int해당값 = bytes4toInt(bytes);
		 
	 */
	
	static int _MoveX[] = {
		0x000000FF  
		,0x0000FF00  
		,0x00FF0000  
		,0xFF000000  
		};
	/**
	 * <pre>
	 * 설 명 : int to byte (사용: byte[] bytes = intoBytes(int해당값);)
	 * </pre>
	 * @return byte[]
	 */
	public static byte[] intoBytes(int aInteger){
	    byte[] aByte4 = new byte[4];
	    //각 자리의 byte를 마스크로 추출한 뒤 하위로 이동하여 byte로 변환 (little endian)
	    for( int i=0; i < 4; i++ )  
	    {    
	    	// Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. For i=3 the shift sign-extends,
	    	// but the byte cast keeps only the low 8 bits.
	    	aByte4[i] = (byte)( (aInteger & _MoveX[i]) >> (i * 8) );
	    }    
	    return aByte4;    
	}
	/**
	 * <pre>
	 * 설 명 : byte to int (사용: int int해당값 = bytes4toInt(bytes);)
	 * </pre>
	 * @return int
	 */
	public static int bytes4toInt(byte[] aByte4){
		//음수값 계산을 위해 하위 byte끼리 or 연산을 통해 int로 변환
		int integer = 0;
		int int_temp = 0;
		// Needs at least 4 bytes; only the first 4 are used.
		for( int i=0; i < 4; i++ ){
			int_temp = 0;
			//음수구분 01.. 양수 호환 
			int_temp |= aByte4[i] & 0xff;			
			//해당자리수에 맞게 좌 이동, or 적용, 누적 
			integer |= int_temp << (i * 8);
		}
		return integer;
	}
}
