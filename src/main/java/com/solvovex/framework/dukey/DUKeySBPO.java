/*
 * Implements a challenge-and-response check for a DUKEY, plus a lookup of its data file size.
 * getChallengeNumber puts a random 16-character string in the HTTP session and returns it
 * Base64-encoded. assertDUKeyValid later reads that session value, Base64-decodes the client's
 * signature and checks it with SHA1withRSA against the public key stored for the dukeyid in
 * sep.dukey_info. All queries reuse the inherited sql object, and both challenge methods need a
 * servlet request bound through Spring's RequestContextHolder, so a challenge must be issued in
 * the same session before it can be asserted.
 */
package com.solvovex.framework.dukey;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.workFlow.BPO;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DUKeySBPO extends BPO{
	/**
	 * Returns filesize as a string from the first matching row; an empty or missing dukeyid, or no
	 * row for it, throws BusinessException.
	 */
	public DataObject getDUKeySize(DataObject para) throws AppException, BusinessException {
		String dukeyid = para.getString("dukeyid");
		if(dukeyid == null || "".equals(dukeyid)){
			throw new BusinessException("传入的dukeyid为空！");
		}
		
		StringBuffer sqlBF =  new StringBuffer();
		sqlBF.append(" select a.filesize  ");
		sqlBF.append(" from sep.dukey_info a  ");
		sqlBF.append(" where a.dukeyid = ?  ");
		
		// The statement text is set before its parameter is bound, the same order every query in
		// this class follows on the shared sql object.
		sql.setSql(sqlBF.toString());
		sql.setString(1, dukeyid);
		
		DataStore ds = sql.executeQuery();
		if(ds.rowCount() == 0){
			throw new BusinessException("获取DUKEY数据文件大小异常：dukeyid【"+dukeyid+"】对应的DUKEY信息【sep.dukey_info】不存在！");
		}
		
		DataObject rdo = new DataObject();
		rdo.put("filesize", ds.getString(0, "filesize"));
		return rdo;
	}
    
    /**
     * Fails with NullPointerException in the cast chain when no request is bound to the current
     * thread, because getRequestAttributes then returns null.
     */
    public DataObject getChallengeNumber(DataObject para) throws AppException, BusinessException {

        //生成随机数，供验证DUKEY签名使用

        String randomNumber = generateRandomNumber(16);
        //获取session实例

        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // Writing the session attribute replaces any earlier challenge, so only the most recently
        // issued one can be verified.
        request.getSession().setAttribute("challengeNumber", randomNumber);

        //把随机数进行base64编码后返回到浏览器中

        String challengeNumber = BASE64Encode(randomNumber);
        //返回需要加密验证的challengeNumber 随机数

        DataObject vdo = new DataObject();
        vdo.put("challengeNumber",challengeNumber);
        return vdo;
    }
    
    public DataObject assertDUKeyValid(DataObject para) throws AppException, BusinessException {
        String dukeyid = para.getString("dukeyid");
        if(dukeyid == null || dukeyid.trim().isEmpty()){
        	throw new BusinessException("DUKEY验证异常：DUKEYID不能为空！");
        }
        String battleNumber = para.getString("battleNumber");
        if(battleNumber == null || battleNumber.trim().isEmpty()){
        	throw new BusinessException("DUKEY验证异常：应战数不能为空！");
        }
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // The raw session string, not the Base64 text sent to the browser, is what the signature
        // is checked against.
        String challengeNumber = (String) request.getSession().getAttribute("challengeNumber");
        if(challengeNumber == null){
        	throw new BusinessException("DUKEY验证异常：挑战数不存在或已过期！");
        }
        //把传过来的应战数进行base64解码
        byte[] battleNumber_ = BASE64Decode(battleNumber);
        
        // A signature that does not match gives "f", while a bad key or malformed signature raises
        // AppException from verify instead of returning false.
        boolean rv = this.verify(dukeyid,challengeNumber.getBytes(), battleNumber_);
        String ret = "";
        if (rv) {
            ret = "t";
        }else{
             ret = "f";
        }
        DataObject vdo = new DataObject();
        vdo.put("rv",ret); //返回结果
        return vdo;
    }
    
    /**
     * Loads the Base64 public key for dukeyid, builds an RSA public key from it and verifies
     * battleNumber as a SHA1withRSA signature over challengeNumber.
     */
    private boolean verify(String dukeyid, byte[] challengeNumber, byte[] battleNumber) throws AppException, BusinessException {
    	StringBuffer sqlBF =  new StringBuffer();
		sqlBF.append(" select a.publickey ");
		sqlBF.append(" from sep.dukey_info a ");
		sqlBF.append(" where a.dukeyid = ?");
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, dukeyid);
		DataStore vds = sql.executeQuery();
		if(vds.rowCount() == 0){
			throw new BusinessException("DUKEY验证异常:DUKEYID【"+dukeyid+"】对应的公钥信息在表【sep.dukey_info】中不存在！");
		}
		String publickey_str = vds.getString(0,"publickey");
		byte[] keyBytes = BASE64Decode(publickey_str);	// 公钥以base64字符串形式存储

        // These fixed header bytes go in front of the decoded key, so X509EncodedKeySpec parses
        // the joined array rather than the stored bytes alone.
        byte[] bX509PubKeyHeader = new byte[]{
			(byte) 0x30, (byte) 0x81, (byte) 0x9F, (byte) 0x30, (byte) 0x0D, (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48,
			(byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x03, (byte) 0x81,
			(byte) 0x8D, (byte) 0x00
		};

        // The header is copied first at offset 0 and the key bytes right after it, filling the
        // array exactly.
        byte[] bPubKey = new byte[keyBytes.length + bX509PubKeyHeader.length];
        System.arraycopy(bX509PubKeyHeader, 0, bPubKey, 0, bX509PubKeyHeader.length);
        System.arraycopy(keyBytes, 0, bPubKey, bX509PubKeyHeader.length, keyBytes.length);
        boolean rv = false;
        try {
	        X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(bPubKey);
	        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	        PublicKey publicKey = keyFactory.generatePublic(rsaKeySpec);
	        Signature sign = Signature.getInstance("SHA1withRSA");
	        sign.initVerify(publicKey);
	        sign.update(challengeNumber);
	        rv = sign.verify(battleNumber);

        }catch(Exception e){
        	throw new AppException("DUKEY验证异常：DUKEY验证异常！",e);
        }
        return rv;
    }
	
	/* 获取随机数 */	
	private String generateRandomNumber(int length) {
	    String ALLCHAR = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    StringBuffer sb = new StringBuffer();
	    SecureRandom random = new SecureRandom();
	    for (int i = 0; i < length; i++) {
	        // Each pick is an index from 0 to 61 into the 62 characters; for example, 10 selects
	        // 'a'.
	        sb.append(ALLCHAR.charAt(random.nextInt(ALLCHAR.length())));
	    }
	    return sb.toString();
	}
	
	/* base64编码 */
    private String BASE64Encode(String str)  throws AppException{
    	String BASE64str;
    	// Encodes the platform-default-charset bytes of str.
    	BASE64str = SecUtil.base64Encode(str.getBytes());
    	return BASE64str;
    }
    
    /* base64解码 */
    private byte[] BASE64Decode(String BASE64str) throws AppException {
    	byte[] str = null;
    	try{
    		str = SecUtil.base64Decode(BASE64str);
    		return str;
    	}catch(Exception e){
    		// A decode failure surfaces as AppException rather than as the library's own
    		// exception.
    		throw new AppException("DUKEY验证异常：BASE64解码异常！",e);
    	}
    }
}
