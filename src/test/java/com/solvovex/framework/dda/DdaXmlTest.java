/*
 * Exercises the authorisation-document reader and CertHelper.verifyDigitalCert. XmlParser turns a
 * string into a Nodes tree: a leaf keeps its text and has null sub-nodes, and an element keeps its
 * child elements in document order. The verifier takes the Base64 of the XML as bytes. A
 * well-formed document whose signatures are all AAAA must be refused with an AppException that
 * carries a cause. Input that is not XML must also end in an AppException.
 */
package com.solvovex.framework.dda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Base64;

import org.junit.Test;

import com.solvovex.framework.cert.CertHelper;
import com.solvovex.framework.exception.AppException;

/** Digital authorisation documents: the XML tree they are read into, and the refusal of a forged one. */
public class DdaXmlTest
{
    @Test
    public void xmlIsReadIntoATreeOfTagsAndValues() throws Exception
    {
        // The root's v attribute does not count as a sub-node; only the two child elements do, so
        // the size is 2.
        Nodes root = new XmlParser().readXmlByString(
                "<dwDigitalAuthRoot v=\"1\"><authTypeId>SMARTAPP</authTypeId><licensee><id>L1</id></licensee></dwDigitalAuthRoot>");
        assertEquals("dwDigitalAuthRoot", root.getTagName());
        assertEquals(2, root.getSubNodes().size());
        assertEquals("authTypeId", root.getSubNodes().get(0).getTagName());
        assertEquals("SMARTAPP", root.getSubNodes().get(0).getValue());
        // A leaf has null as its sub-nodes, not an empty list.
        assertNull(root.getSubNodes().get(0).getSubNodes());
        assertEquals("L1", root.getSubNodes().get(1).getSubNodes().get(0).getValue());
    }

    @Test
    public void forgedCertificateIsRefused() throws Exception
    {
        // The document has a full set of elements, but each signature and the signer's public key
        // is AAAA, so it is well-formed yet not signed under any real key.
        String xml = "<dwDigitalAuthRoot><dwDigitalAuthVersion>1</dwDigitalAuthVersion><dwDigitalAuthId>F1</dwDigitalAuthId>"
                + "<authTypeId>SMARTAPP</authTypeId><licenseeTypeCode>SEF</licenseeTypeCode><licenseeTypeName>x</licenseeTypeName>"
                + "<licenseeId>D</licenseeId><licenseeName>x</licenseeName><licenseeAdditionalInfor>{}</licenseeAdditionalInfor>"
                + "<authText>{}</authText><digitalSignature>AAAA</digitalSignature><signerII>{\"publickey\":\"AAAA\"}</signerII>"
                + "<signerIIDigitalSignature>AAAA</signerIIDigitalSignature></dwDigitalAuthRoot>";
        try
        {
            // The verifier's input is the UTF-8 XML encoded as Base64, then the bytes of that
            // Base64 text.
            CertHelper.verifyDigitalCert(Base64.getEncoder().encodeToString(xml.getBytes("UTF-8")).getBytes());
            fail("a certificate not signed under the root key must be refused");
        } catch (AppException refused)
        {
            // Only the presence of a wrapped cause is required, whatever its type.
            assertTrue(String.valueOf(refused.getCause()), refused.getCause() != null);
        }
    }

    @Test(expected = AppException.class)
    public void certificateThatIsNotADocumentIsRefused() throws Exception
    {
        CertHelper.verifyDigitalCert(Base64.getEncoder().encodeToString("not xml".getBytes()).getBytes());
    }
}
