/*
 * Puts a freshly made RSA public key into sep.dukey_info under a random id before the tests, and
 * deletes that row afterwards, so the running application checks a key it reads from the database.
 * The challenge test fetches the key size and a 16-byte challenge, signs the challenge with
 * SHA1withRSA using the private key, and expects t; a signature over other bytes must give f. The
 * other tests check that the licence warning shows and that an unknown key id is refused with a
 * business error naming the table.
 */
package com.solvovex.framework.dukey;

import com.solvovex.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.WebApp;

/** Licence certificate (refused, no licence) and USB key challenge through the running application. */
public class CertAndDUKeyIT
{
    /**
     * Random, so a row left by another run does not collide. The same id with -none appended
     * serves as a key that has no row.
     */
    private static final String DUKEYID = "it-" + UUID.randomUUID();
    private static KeyPair keys;

    private static Connection db() throws Exception
    {
        // Loads the JDBC driver class before Db.connect opens the connection.
        Class.forName("org.postgresql.Driver");
        return Db.connect();
    }

    @BeforeClass
    public static void addKey() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // The keys are 1024-bit. The stored filesize of '2048' is a separate column, echoed back
        // by getDUKeySize, and is not tied to this length.
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        byte[] x509 = keys.getPublic().getEncoded();
        // stored without the 22-byte X509 header, as the USB key hands it over
        String pub = Base64.getEncoder().encodeToString(Arrays.copyOfRange(x509, 22, x509.length));
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
                "insert into sep.dukey_info(dukeyid, filesize, publickey) values (?, '2048', ?)"))
        {
            ps.setString(1, DUKEYID);
            ps.setString(2, pub);
            ps.executeUpdate();
        }
    }

    @AfterClass
    public static void removeKey() throws Exception
    {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement("delete from sep.dukey_info where dukeyid = ?"))
        {
            ps.setString(1, DUKEYID);
            ps.executeUpdate();
        }
    }

    private static String logon() throws Exception
    {
        return WebApp.logon("demo", "demo");
    }

    @Test
    public void licenceIsMissingSoTheWarningShows() throws Exception
    {
        String uuid = logon();
        // No licence is installed, so the warning check answers true.
        assertEquals("true", WebApp.get("certManage.do?method=isShowCertWarn&__usersession_uuid=" + uuid).body.trim());
    }

    @Test
    public void keySignedChallengePassesAndAForgedAnswerFails() throws Exception
    {
        assertEquals("2048", WebApp.get("dUKeyS.do?method=getDUKeySize&dukeyid=" + DUKEYID).body.trim());
        String challenge = WebApp.get("dUKeyS.do?method=getChallengeNumber").body.trim();
        byte[] raw = Base64.getDecoder().decode(challenge);
        // The signature must cover these 16 decoded bytes, not the Base64 text.
        assertEquals(16, raw.length);

        Signature sign = Signature.getInstance("SHA1withRSA");
        sign.initSign(keys.getPrivate());
        sign.update(raw);
        String answer = Base64.getEncoder().encodeToString(sign.sign());
        // battleNumber carries the Base64 signature; t means it verified against the stored public
        // key.
        assertEquals("t", WebApp.post("dUKeyS.do?method=assertDUKeyValid", "dukeyid", DUKEYID, "battleNumber", answer).body.trim());

        // Calling initSign again resets the Signature, so the forged answer covers only the new
        // bytes. It is a real signature by the same key over a different message, so an f answer
        // shows the check is bound to the challenge that was issued.
        sign.initSign(keys.getPrivate());
        sign.update("another challenge".getBytes());
        String forged = Base64.getEncoder().encodeToString(sign.sign());
        assertEquals("f", WebApp.post("dUKeyS.do?method=assertDUKeyValid", "dukeyid", DUKEYID, "battleNumber", forged).body.trim());
    }

    @Test
    public void unknownKeyIsRefused() throws Exception
    {
        // With _invoke_type=c the refusal is read from the reply body, where BusinessException and
        // the table name are looked for.
        String reply = WebApp.get("dUKeyS.do?method=getDUKeySize&_invoke_type=c&dukeyid=" + DUKEYID + "-none").body;
        assertTrue(reply, reply.contains("BusinessException") && reply.contains("sep.dukey_info"));
    }
}
