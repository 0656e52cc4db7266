/*
 * Checks and stores digital authorization documents that arrive as Base64-encoded XML. verifyDDA
 * decodes and parses the XML, then runs two checks. First, the embedded second-level signer record
 * must verify against the built-in root RSA key. Second, the document's own signature must verify
 * against the public key taken from that signer record. It returns the fields plus a "t"/"f" flag.
 * importDDA inserts a verified document into sep.dda_info unless its ID is already present.
 * getDDAInfo reloads a row, re-verifies the stored raw string and rejects any column that differs
 * from the signed content; both return the same short result keys.
 */
package com.solvovex.framework.dda;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DdaUtil{
	//根证书公钥
	private static final String ROOT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCfmkQhl2JegarcqICaUHXXGi5PG5DtjFYdqsyRKaP7MiQw59sOGQI+KZdULOLSDcXdLebZZ3z709/06/EOokCTSKVby4Tz3oFPQxTquvrYmL9zaNhqnh3hHLVBrswbjo/gbkOS3zyidtHnlA6jZySedfa7NNTncqRM8Tg+6UK3MQIDAQAB";
	/**
	 * Used only by verifyByCA for the root check; verify names its own algorithm, so changing this
	 * constant affects only the root step.
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	private static final String KEY_ALGORITHM = "RSA";
	/**
	 * Digest applied by SHA256 to the GBK bytes of text before every signature check in this
	 * class.
	 */
	private static final String ENCODE_ALGORITHM = "SHA-256";
	/**
	 * Returns impflag "0" when the document signature check gives "f", "1" with stored data when
	 * the ID already exists, and "2" after a new insert. Empty input, bad XML or a failing root
	 * check throw instead of returning "0".
	 */
	public static DataObject importDDA(String dda_xml_b) throws BusinessException,AppException {
		DataObject DDA_vdo = verifyDDA(dda_xml_b);
		String ret = DDA_vdo.getString("ret");
		if(!"t".equals(ret)) {
			DataObject vdo = new DataObject();
			vdo.put("impflag", "0");
			vdo.put("impcont", "即不存在，也未导入");
			return vdo;
		}
		//获取字段
		final String dwDigitalAuthId = DDA_vdo.getString("dwdigitalauthid");
		final String dwDigitalAuthVersion = DDA_vdo.getString("dwdigitalauthversion");
		final String authTypeId = DDA_vdo.getString("authtypeid");
		final String licenseeTypeCode = DDA_vdo.getString("licenseetypecode");
		final String licenseeTypeName = DDA_vdo.getString("licenseetypename");
		final String licenseeId = DDA_vdo.getString("licenseeid");
		final String licenseeName = DDA_vdo.getString("licenseename");
		final String licenseeAdditionalInfor = DDA_vdo.getString("licenseeadditionalinfor");
		final String authText = DDA_vdo.getString("authtext");
		//查询表中是否存在dwDigitalAuthId对应的记录
		Sql sql = new Sql();
		StringBuffer sb = new StringBuffer();
		sb.append(" select 1 ");
		sb.append(" from sep.dda_info a ");
		sb.append(" where a.dwdigitalauthid = ? ");
		sql.setSql(sb.toString());
		sql.setString(1, dwDigitalAuthId);
		DataStore vds = sql.executeQuery();
		// An existing row is never overwritten; getDDAInfo re-verifies the stored copy, so this
		// path can throw even though the incoming document verified.
		if(vds.rowCount()>0) {
			DataObject vdo = getDDAInfo(dwDigitalAuthId);
			vdo.put("impflag", "1");
			vdo.put("impcont", "已存在，无需导入");
			return vdo;
		}
		//执行插入操作
		sb.setLength(0);
		sb.append(" insert into sep.dda_info ");
		sb.append(" 	(dwdigitalauthid,authtypeid, ");
		sb.append(" 	licenseetypecode,licenseetypename, ");
		sb.append(" 	licenseeid,licenseename,licenseeadditionalinfor, ");
		sb.append(" 	authtext,ddabasestr,dwdigitalauthversion) ");
		sb.append(" values (?,?,?,?,?,?,?,?,?,?) ");
		sql.setSql(sb.toString());
		sql.setString(1, dwDigitalAuthId);
		sql.setString(2, authTypeId);
		sql.setString(3, licenseeTypeCode);
		sql.setString(4, licenseeTypeName);
		sql.setString(5, licenseeId);
		sql.setString(6, licenseeName);
		sql.setString(7, licenseeAdditionalInfor);
		sql.setString(8, authText);
		// The raw Base64 input is stored alongside the parsed fields so getDDAInfo can re-run the
		// full signature check on exactly what was imported.
		sql.setString(9, dda_xml_b);
		sql.setString(10, dwDigitalAuthVersion);
		sql.executeUpdate();
		//返回
		DataObject ret_vdo = new DataObject();
		// Keys match those of getDDAInfo, so callers can treat a fresh import and an existing
		// record the same way.
		ret_vdo.put("ddaid", dwDigitalAuthId);
		ret_vdo.put("ddabb", dwDigitalAuthVersion);
		ret_vdo.put("ddalb", authTypeId);
		ret_vdo.put("czrlx", licenseeTypeCode);
		ret_vdo.put("czrlxmc", licenseeTypeName);
		ret_vdo.put("czrid", licenseeId);
		ret_vdo.put("czrmc", licenseeName);
		ret_vdo.put("czrfjxx", licenseeAdditionalInfor);
		ret_vdo.put("sqwb", authText);
		ret_vdo.put("impflag", "2");
		ret_vdo.put("impcont", "成功导入");
		return ret_vdo;
	}
	
	/**
	 * Loads the row for the ID and re-verifies its stored Base64 document. Each stored column must
	 * equal the matching value inside the signed document, so a row whose columns were changed in
	 * the table is rejected.
	 */
	public static DataObject getDDAInfo(String dwDigitalAuthId) throws BusinessException,AppException {
		//根据dwDigitalAuthId获取数字授权书信息
			//根据dwDigitalAuthId获取dda
			Sql sql = new Sql();
			StringBuffer sb = new StringBuffer();
			sb.append(" select ddabasestr,authtypeid,licenseetypecode, ");
			sb.append(" 	licenseetypename,licenseeid,licenseename, ");
			sb.append(" 	licenseeadditionalinfor,authtext,dwdigitalauthversion ");
			sb.append(" from sep.dda_info ");
			sb.append(" where dwdigitalauthid = ? ");
			sql.setSql(sb.toString());
			sql.setString(1, dwDigitalAuthId);
			DataStore dda_DS = sql.executeQuery();
			// Zero rows and more than one row are both reported as not found.
			if(dda_DS.rowCount()!=1){
				throw new BusinessException("验证数字证书异常：数字证书ID【"+dwDigitalAuthId+"】对应的信息不存在！");
			}
			String authTypeId = dda_DS.getString(0,"authtypeid");
			String licenseeTypeCode = dda_DS.getString(0,"licenseetypecode");
			String licenseeTypeName = dda_DS.getString(0,"licenseetypename");
			String licenseeId = dda_DS.getString(0,"licenseeid");
			String licenseeName = dda_DS.getString(0,"licenseename");
			String licenseeAdditionalInfor = dda_DS.getString(0,"licenseeadditionalinfor");
			String authText = dda_DS.getString(0,"authtext");
			String dwDigitalAuthVersion = dda_DS.getString(0,"dwdigitalauthversion");
			String dda_xml_b = dda_DS.getString(0, "ddabasestr");
			//验签
			DataObject DDA_vdo = verifyDDA(dda_xml_b);
			String ret = DDA_vdo.getString("ret");
			// Unlike importDDA, a result of "f" is an error here, because a stored document must
			// already have verified once to be inserted.
			if(!"t".equals(ret)) {
				throw new AppException("信息获取异常：导入的数字授权书，验签失败！");
			}
			String dwDigitalAuthId_ = DDA_vdo.getString("dwdigitalauthid");
			// Comparisons use the trimmed values verifyDDA produces; importDDA stored those same
			// trimmed values, so an unmodified row matches on every field.
			if(!dwDigitalAuthId_.equals(dwDigitalAuthId)) {
				throw new AppException("信息获取异常：数字授权书ID不符！");
			}
			String authTypeId_ = DDA_vdo.getString("authtypeid");
			if(!authTypeId_.equals(authTypeId)) {
				throw new AppException("信息获取异常：数字授权类别ID不符！");
			}
			String licenseeTypeCode_ = DDA_vdo.getString("licenseetypecode");
			if(!licenseeTypeCode_.equals(licenseeTypeCode)) {
				throw new AppException("信息获取异常：持证人类型代码不符！");
			}
			String licenseeTypeName_ = DDA_vdo.getString("licenseetypename");
			if(!licenseeTypeName_.equals(licenseeTypeName)) {
				throw new AppException("信息获取异常：持证人类型名称不符！");
			}
			String licenseeId_ = DDA_vdo.getString("licenseeid");
			if(!licenseeId_.equals(licenseeId)) {
				throw new AppException("信息获取异常：持证人ID不符！");
			}
			String licenseeName_ = DDA_vdo.getString("licenseename");
			if(!licenseeName_.equals(licenseeName)) {
				throw new AppException("信息获取异常：持证人名称不符！");
			}
			String licenseeAdditionalInfor_ = DDA_vdo.getString("licenseeadditionalinfor");
			if(!licenseeAdditionalInfor_.equals(licenseeAdditionalInfor)) {
				throw new AppException("信息获取异常：持证人附加信息不符！");
			}
			String authText_ = DDA_vdo.getString("authtext");
			if(!authText_.equals(authText)) {
				throw new AppException("信息获取异常：授权文本不符！");
			}
			String dwDigitalAuthVersion_ = DDA_vdo.getString("dwdigitalauthversion");
			if(!dwDigitalAuthVersion_.equals(dwDigitalAuthVersion)) {
				throw new AppException("信息获取异常：授权书版本不符！");
			}
			//返回
			DataObject ret_vdo = new DataObject();
			ret_vdo.put("ddaid", dwDigitalAuthId_);
			ret_vdo.put("ddabb", dwDigitalAuthVersion_);
			ret_vdo.put("ddalb", authTypeId_);
			ret_vdo.put("czrlx", licenseeTypeCode_);
			ret_vdo.put("czrlxmc", licenseeTypeName_);
			ret_vdo.put("czrid", licenseeId_);
			ret_vdo.put("czrmc", licenseeName_);
			ret_vdo.put("czrfjxx", licenseeAdditionalInfor_);
			ret_vdo.put("sqwb", authText_);
		return ret_vdo;
	}
	
	/**
	 * 验证数字证书
	 * 1.字符串以|作为分隔符
	 * 2.待签名串=dwDigitalAuthVersion|dwDigitalAuthId|authTypeId|licenseeTypeCode|licenseeTypeName|licenseeId|licenseeName|licenseeAdditionalInfor|authText
	 * @param dda_xml_b  经过Base64编码过的数字证书串
	 * @return  证书信息；验签成功时ret为t，验签失败（证书非正规机构颁发）时ret为f
	 * @throws AppException 
	 */
	private static DataObject verifyDDA(String dda_xml_b) throws BusinessException, AppException {
	//传入的基64编码串为空
	if(dda_xml_b==null|| dda_xml_b.trim().isEmpty()){
		// Whitespace-only input is rejected the same way as null.
		throw new BusinessException("数字授权书认证异常：数字授权书为空！");
	}else{
		byte[] filebyte = SecUtil.base64Decode(dda_xml_b);
		// Bytes become text with the platform default charset, while SHA256 later turns the
		// rebuilt signed text back into bytes as GBK.
		String dda_xml_str = new String(filebyte);
		if(dda_xml_str!=null){
			// Line breaks are removed before parsing, so they also vanish from inside field
			// values: "a\r\nb" becomes "ab" both here and in the text that is hashed.
			dda_xml_str = dda_xml_str.replace("\r", "").replace("\n", "");	
		}
		
		// A new parser is needed per call because XmlParser keeps its result tree in an instance
		// field.
		XmlParser xp = new XmlParser();
		Nodes nodes = null;
		try {
			nodes = xp.readXmlByString(dda_xml_str);
		} catch (Exception e) {
			throw new AppException("数字授权书认证异常：数字授权书XML串解析异常！",e);
		}
		String tagName = nodes.getTagName();
		// Any other root name is a business error, not a signature result of "f".
		if(!"dwDigitalAuthRoot".equals(tagName)){
			throw new BusinessException("数字授权书认证异常：数字授权书XML文件解析错误！");
		}
		List<Nodes> list = nodes.getSubNodes();
		HashMap<String,String> map = new HashMap<String,String>();
		// Only direct children of the root are read; if a tag repeats, the later value replaces
		// the earlier one in the map.
		for(int i=0;i<list.size();i++){
			Nodes nodeP = list.get(i);
			String tagNameP = nodeP.getTagName();
			String valueP = nodeP.getValue();
			map.put(tagNameP, valueP);
		}
		/*xml数据信息*/
		String dwDigitalAuthVersion = map.get("dwDigitalAuthVersion").trim();
		String dwDigitalAuthId = map.get("dwDigitalAuthId").trim();
		String authTypeId = map.get("authTypeId").trim();
		String licenseeTypeCode = map.get("licenseeTypeCode").trim();
		String licenseeTypeName = map.get("licenseeTypeName").trim();
		String licenseeId = map.get("licenseeId").trim();
		String licenseeName = map.get("licenseeName").trim();
		String licenseeAdditionalInfor = map.get("licenseeAdditionalInfor").trim();
		String authText = map.get("authText").trim();
		/*******************************************************/
		
		String digitalSignature = map.get("digitalSignature").trim();
		//待签名串组合
		String plainText = dwDigitalAuthVersion+"|"
					+dwDigitalAuthId+"|"
					+authTypeId+"|"
					+licenseeTypeCode+"|"
					+licenseeTypeName+"|"
					+licenseeId+"|"
					+licenseeName+"|"
					+licenseeAdditionalInfor+"|"
					+authText;
		
		String signerII = map.get("signerII").trim();
		String signerIIDigitalSignature = map.get("signerIIDigitalSignature").trim();
		//先验证二级证书是否合法
		//CA认证二级证书
		boolean rv1 = verifyByCA(SHA256(signerII), SecUtil.base64Decode(signerIIDigitalSignature));
		if(!rv1) {throw new BusinessException("根证书验证失败！");}
		//获得二级证书的公钥
		byte[] digitalSignature_ = SecUtil.base64Decode(digitalSignature);//数字签名
		String pubkey = null;
		try {
			// signerII must be a JSON object whose publickey member holds the Base64 key used for
			// the document signature.
			JSONObject obj = new JSONObject(signerII);
			pubkey = obj.getString("publickey");
		} catch (JSONException e) {
			throw new AppException("二级证书信息格式不是JSON");	
			}
		// Only this second check decides ret, so "f" means the root accepted the signer but the
		// document signature did not match.
		boolean rv = verify(pubkey, SHA256(plainText),  digitalSignature_);
		String ret = null;
		if (rv ==true) {
			//证书合法
			ret = "t";
		}else{
			//证书不合法
			ret = "f";
		}
		DataObject vdo = new DataObject();
		vdo.put("ret", ret);
		vdo.put("dwdigitalauthid", dwDigitalAuthId);
		vdo.put("dwdigitalauthversion", dwDigitalAuthVersion);
		vdo.put("authtypeid", authTypeId);
		vdo.put("licenseetypecode", licenseeTypeCode);
		vdo.put("licenseetypename", licenseeTypeName);
		vdo.put("licenseeid", licenseeId);
		vdo.put("licenseename", licenseeName);
		vdo.put("licenseeadditionalinfor", licenseeAdditionalInfor);
		vdo.put("authtext", authText);
		return vdo;
	}
	}

	/**
	*
	*@param publickey_str公钥
	*@param indata验签原数据
	*@param signdata 签名后的密文串
	*@return 是否签名通过（验证成功）
	*
	*/
	private static boolean verify(String publickey_str,
		byte[] indata,byte[] signdata)throws AppException{
		//验签通过
		boolean rv= false;
	
		// The key from signerII is Base64 of raw key bytes; the fixed header below is prepended so
		// X509EncodedKeySpec can read it.
		byte[] keyBytes = SecUtil.base64Decode(publickey_str);
	
		//X509公钥头
		byte[] bX509PubKeyHeader =
			new byte[]{0x30, (byte) 0x81, (byte) 0x9f, 0x30,
				0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
				(byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00,
				0x03, (byte) 0x81, (byte) 0x8d, 0x00};
	
		// The buffer holds the 22 header bytes followed by the decoded key bytes.
		byte[] bPubKey = new byte[keyBytes.length+bX509PubKeyHeader.length];
		System.arraycopy(bX509PubKeyHeader,0,bPubKey,0,bX509PubKeyHeader.length);
		System.arraycopy(keyBytes,0,bPubKey ,(bX509PubKeyHeader.length),keyBytes.length);
	
		try {
			X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(bPubKey);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PublicKey publicKey = keyFactory.generatePublic(rsaKeySpec);//公钥信息
			// indata is already a SHA-256 digest from callers, so this checks a SHA1withRSA
			// signature made over those 32 digest bytes.
			Signature sign = Signature.getInstance("SHA1withRSA");
			sign.initVerify(publicKey);
			sign.update(indata);
			//验证成功返回true，验证失败返回false
			rv = sign.verify(signdata);
		
			return rv;
		} catch (Exception e) {
			// Errors while building the key or verifying become AppException, while a plain
			// mismatch returns false.
			throw new AppException("数字授权书认证异常：验证异常！",e);
		}
	}
	/**
	*CA认证数字证书方法，以证书的二级证书签名为参数，通过签名验证
	*首先确认二级证书是否由CA机构发布
	*@param hashvalue SHA值
	*@param signature 数字签名，由二级证书签名通过RSA进行签名的签名值
	*@return验证通过返回true
	*/
	private static boolean verifyByCA(byte[] hashvalue,byte[] signature)throws AppException{
		boolean verifySuccess = false;
		try {
		Signature verifySign = Signature.getInstance(SIGNATURE_ALGORITHM);//加密类型
		// The root key is rebuilt from ROOT_PUBLIC_KEY on every call.
		verifySign.initVerify(getRootPublicKey());
		verifySign.update(hashvalue);
		verifySuccess = verifySign.verify(signature);//成功为true，失败为false
		} catch (Exception e) {
		e.printStackTrace();
		throw new AppException("CA认证数字证书异常！");
		}
		return verifySuccess;
	}
	
	/**
	*获取CA根证书
	*@return 公钥
	*/
	private static PublicKey getRootPublicKey()throws AppException {
		PublicKey RootPublicKey  = null;
		try {
			byte[] keyBytes = SecUtil.base64Decode(ROOT_PUBLIC_KEY);//公钥信息
			X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			RootPublicKey = keyFactory.generatePublic(rsaKeySpec);
		return RootPublicKey;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("获取根证书异常！");
		}

	}
	
	
	//对待签名串进行SHA加密
	private static byte[] SHA256(String plain_text)throws AppException{
		byte[] outputDigest_sign = null;
		try{ 
			MessageDigest messageDigest = MessageDigest.getInstance(ENCODE_ALGORITHM);
			// GBK fixes which bytes are hashed, so the same text yields the same 32-byte digest
			// whatever the platform default charset is.
			messageDigest.update(plain_text.getBytes("GBK"));
			outputDigest_sign = messageDigest.digest();
		}catch(Exception e){ 
			e.printStackTrace();
			throw new AppException("取HASH值异常！");
		}
	return outputDigest_sign;
	}
}
