/*
 * Renders content as a CODE_128 barcode and returns the picture as a Base64 string. ZXing's
 * MultiFormatWriter encodes the text with a UTF-8 character-set hint into a bit matrix. ZXingUtil
 * turns the matrix into an image, ImageIO writes it in the requested format to an in-memory
 * stream, and SecUtil Base64-encodes the bytes. The main method prints the result for a sample
 * number as a JPEG.
 */
package com.solvovex.framework.util.barCode;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SecUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

public class BarCodeUtil {

   
    /**
     * 创建条形码并返回图片的base64
     * @param content 条形码内容
     * @param imgType 图片类型
     * @return 图片的base64
     * @throws WriterException
     * @throws IOException
     * @throws AppException
     */
    public static String getBase64WithBarCode(String content,String imgType) throws  WriterException, IOException, AppException {
    	MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
    	Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
    	hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    

    	// Width and height are fixed at 400 pixels here, so callers cannot choose the barcode
    	// size.
    	BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, 400, 400, hints);

        BufferedImage bufImg = ZXingUtil.toBufferedImage(bitMatrix);
        ImageOutputStream imOut = null; 
        ByteArrayOutputStream bs = null;
        try {
            //io流；
            bs = new ByteArrayOutputStream();
            // The image output stream wraps the in-memory buffer, and on return the buffer's bytes
            // are read back and Base64-encoded.
            imOut = ImageIO.createImageOutputStream(bs);
            ImageIO.write(bufImg, imgType, imOut);
    
            //io转成btye数组
            return  SecUtil.base64Encode(bs.toByteArray());
        } catch (IOException e) {
            throw e;
        } catch (AppException e) {
            throw e;
        } finally {
        	 // Each stream is closed in its own try, so a failure closing one neither skips the
        	 // other nor replaces the method's result or exception.
        	 try {
        	        if(bs != null) {
        	        	bs.close();
        	        	bs = null;
        	        }
            	} catch(Exception e) {
            		 
            	}
        	
        	   try {
       	            if(imOut != null) {
       	            	imOut.close();
       	            	imOut = null;
       	            }
               	} catch(Exception e) {
               		 
               	}
        }
    }
    
    
    public static void main(String[] args) {
    	try {
			System.out.println(getBase64WithBarCode("3312312131","jpg"));
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
}
