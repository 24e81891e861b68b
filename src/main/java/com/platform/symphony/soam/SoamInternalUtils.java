package com.platform.symphony.soam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class is intended for internal use within Symphony only. If you wish to 
 * perform serialization, that is something that the SOAM APIs will do automatically;
 * you do not need to serialize your objects before passing to the various SoamApi methods.
 */
public class SoamInternalUtils{

	
	public static byte[] serialize(Serializable serializable) throws SoamException{

		byte[] bytes = null;
		
		try{
			
			// A null argument returns null instead of throwing.
			if (serializable != null){
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				ObjectOutput out = new ObjectOutputStream(bos);
				
				out.writeObject(serializable);
				
				// Closing the ObjectOutputStream flushes its buffered block data into bos. Calling
				// toByteArray before close could return incomplete bytes.
				out.close();

				bytes = bos.toByteArray();

			}
			
		} catch (IOException e){
			
			throw new SoamException(e.getMessage(), e.getCause());
		
		} catch(Exception e)	{
			
			throw new SoamException("Unexpected exception: " + e.getMessage(), e.getCause());
		
		}
		
		return bytes;
	
	}
	
	public static Object deserialize(byte[] bytes) throws SoamException{
		
		Object o = null;
		
		try{
		
			// Unlike serialize, there is no null check here. A null array makes the
			// ByteArrayInputStream constructor throw NullPointerException, which the general catch
			// wraps in SoamException.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			
			o = ois.readObject();
			
			ois.close();
			
		} catch (IOException e){
			
			throw new SoamException(e.getMessage(), e.getCause());
		
		} catch (Exception e) {
			
			throw new SoamException("Unexpected exception: " + e.getMessage(), e.getCause());
		
		}

		return o;
	}
	
	public static native long nativeAllocateNamedAttributes();

	public static native void nativeDestroyNamedAttributes(long namedAttributes);

	public static native void nativeDestroyFilter(long filter);
}
