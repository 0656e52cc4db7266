/*
 * Converts byte arrays to and from Base64 character bytes, using the standard alphabet and '='
 * padding. encodePEMBlock splits the input into 3-byte groups and turns each group into four 6-bit
 * indices, which encoding maps to characters; the final group of 1 to 3 bytes goes through
 * encodeLastQuantum, which pads short groups. decodePEMBlock decodes the last 4-byte group first
 * to learn how many bytes it holds, sizes the output from that, then decodes the full groups in
 * front of it. Bad characters or a length not divisible by four raise AppException code -21; null
 * or empty input returns null.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

/**
 * 类说明：Base64编解码器
 */

public class EncodeClass {
    /**
     * The '=' byte, written in place of missing characters in the final group and accepted only
     * there when decoding.
     */
    private final byte ENCODING_PAD = 0x3d;

    //字节编码
    private byte encoding(byte i) {
        // Maps a 6-bit value 0..63 to its character: 0-25 to 'A'-'Z', 26-51 to 'a'-'z', 52-61 to
        // '0'-'9', 62 to '+', and anything else to '/'; e.g. 27 gives 0x61+1 = 'b'.
        return (byte) (i < 0x1a ? i + 0x41 : i < 0x34 ? i + 0x61 - 0x1a : i < 0x3e ? i + 0x30 - 0x34 : i == 0x3e ? 0x2b : 0x2f);
    }

    //判断是否为有效编码值
    private boolean is_encoding(byte c) {
        return ((c >= 0x41 && c <= 0x5a) || (c >= 0x61 && c <= 0x7a) ||
                (c >= 0x30 && c <= 0x39) || c == 0x2b || c == 0x2f);
    }

    //字节解码
    private byte decoding(byte c) {
        // Inverse of encoding; callers check is_encoding first, because the range tests rely on
        // '+', '/', digits, upper case and lower case sorting in that order.
        return (byte) (c == 0x2b ? 0x3e :
                c == 0x2f ? 0x3f : c <= 0x39 ? c + 0x34 - 0x30 : c <= 0x5a ? c - 0x41 : c - 0x61 + 0x1a);
    }

    //字节数组拷贝
    private void bytesCopy(byte[] pFromBytes, byte[] pToBytes,
                           int pFromPos, int pToPos, int pLength) {
        // Has no bounds checks, so a range outside either array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pLength; i++)
            pToBytes[pToPos + i] = pFromBytes[pFromPos + i];
    }

    //编码单个字节组
    private void encodeQuantum(byte[] pQuantum, byte[] pEncodedQuantum) {
        byte a, b, c, d;
        int temp = 0;
        // Masking with 0xff stops negative bytes from sign-extending into the 24-bit value; e.g.
        // "Man" (0x4D,0x61,0x6E) gives 0x4D616E, which splits into 19,22,5,46 and encodes as
        // "TWFu".
        temp = (pQuantum[0] & 0xff) << 16;
        temp |= (pQuantum[1] & 0xff) << 8;
        temp |= (pQuantum[2] & 0xff);

        a = (byte) ((temp >> 18) & 63);
        b = (byte) ((temp >> 12) & 63);
        c = (byte) ((temp >> 6) & 63);
        d = (byte) (temp & 63);

        pEncodedQuantum[0] = encoding(a);
        pEncodedQuantum[1] = encoding(b);
        pEncodedQuantum[2] = encoding(c);
        pEncodedQuantum[3] = encoding(d);
    }

    //解码单个字节组
    private void decodeQuantum(byte[] pEncodedQuantum, byte[] pDecodedQuantum) throws AppException {
        byte a, b, c, d;
        int temp = 0;
        // All four bytes must be alphabet characters and '=' is rejected here, so padding is only
        // accepted in the final group.
        if (!is_encoding(pEncodedQuantum[0]) || !is_encoding(pEncodedQuantum[1]) ||
                !is_encoding(pEncodedQuantum[2]) || !is_encoding(pEncodedQuantum[3]))
            throw new AppException(-21, getClass().getName() + ".DecodeQuantum:非法的编码数据！");
        a = decoding(pEncodedQuantum[0]);
        b = decoding(pEncodedQuantum[1]);
        c = decoding(pEncodedQuantum[2]);
        d = decoding(pEncodedQuantum[3]);

        temp = (a << 18);
        temp |= (b << 12);
        temp |= (c << 6);
        temp |= d;

        pDecodedQuantum[0] = (byte) (temp >> 16);
        pDecodedQuantum[1] = (byte) (temp >> 8);
        pDecodedQuantum[2] = (byte) temp;
    }

    //编码最后一个字节组(注意：字节组长度为1时，补两个“=”；字节组长度为2时，只补一个“=”）
    private void encodeLastQuantum(byte[] pQuantum, byte[] encodedQuantum) throws AppException {
        byte a, b, c, d;
        int temp = 0, vquantumLength = 0;
        a = 0;
        b = 0;
        c = 0;
        d = 0;
        vquantumLength = pQuantum.length;
        // Missing bytes stay zero, so a 1-byte group yields two real characters plus two pads;
        // e.g. 0x4D encodes as "TQ==".
        temp = (pQuantum[0] & 0xff) << 16;
        if (vquantumLength >= 2) {
            temp |= (pQuantum[1] & 0xff) << 8;
        }
        if (vquantumLength == 3) {
            temp |= (pQuantum[2] & 0xff);
        }
        a = (byte) ((temp >> 18) & 63);
        b = (byte) ((temp >> 12) & 63);
        if (vquantumLength >= 2) {
            c = (byte) ((temp >> 6) & 63);
        }
        if (vquantumLength == 3)
            d = (byte) (temp & 63);

        encodedQuantum[0] = encoding(a);
        encodedQuantum[1] = encoding(b);
        if (vquantumLength >= 2)
            encodedQuantum[2] = encoding(c);
        else
            encodedQuantum[2] = ENCODING_PAD;
        if (vquantumLength == 3)
            encodedQuantum[3] = encoding(d);
        else
            encodedQuantum[3] = ENCODING_PAD;

    }

    //解码最后一个字节组(注意：字节组长度为1时，补两个“=”；字节组长度为2时，只补一个“=”）
    private int decodeLastQuantum(byte[] pEncodedQuantum, byte[] pDecodedQuantum) throws AppException {
        byte a, b, c, d;
        int vlength = 0, temp = 0;
        a = 0;
        b = 0;
        c = 0;
        d = 0;
        if (!is_encoding(pEncodedQuantum[0]) || !is_encoding(pEncodedQuantum[1]) ||
                !(is_encoding(pEncodedQuantum[2]) || pEncodedQuantum[2] == ENCODING_PAD) ||
                !(is_encoding(pEncodedQuantum[3]) || pEncodedQuantum[3] == ENCODING_PAD))
            throw new AppException(-21, getClass().getName() + ".decodeLastQuantum:非法的编码数据！");
        // The first pad position sets the byte count: '=' at index 2 means 1 byte, '=' at index 3
        // means 2 bytes, and no pad means 3.
        if (pEncodedQuantum[2] == ENCODING_PAD)
            vlength = 1;
        else if (pEncodedQuantum[3] == ENCODING_PAD)
            vlength = 2;
        else vlength = 3;
        a = decoding(pEncodedQuantum[0]);
        b = decoding(pEncodedQuantum[1]);
        if (vlength >= 2)
            c = (decoding(pEncodedQuantum[2]));
        if (vlength == 3)
            d = (decoding(pEncodedQuantum[3]));

        temp = (a << 18);
        temp |= (b << 12);
        if (vlength >= 2)
            temp |= (c << 6);
        if (vlength == 3)
            temp |= d;

        // Only vlength bytes are written and the rest of pDecodedQuantum keeps its earlier
        // contents; the returned count tells the caller how many to copy.
        pDecodedQuantum[0] = (byte) (temp >> 16);
        if (vlength >= 2)
            pDecodedQuantum[1] = (byte) (temp >> 8);
        if (vlength == 3)
            pDecodedQuantum[2] = (byte) temp;
        return vlength;
    }


    //编码pem单元
    public byte[] encodePEMBlock(byte[] pBlock) throws AppException {
        byte[] vencodedBlock = null, vlastBlock = null, vperBlock = new byte[3], vperEncodedBlock = new byte[4];
        int i = 0, vblockLength = 0, vlastBlockLen = 0, vencodedBlockLength = 0;
        if (pBlock == null)
            return vencodedBlock;
        vblockLength = pBlock.length;
        if (vblockLength < 1)
            return vencodedBlock;
        // Counting full groups as (n-1)/3 always leaves 1 to 3 bytes for the final group, never
        // zero; e.g. n=3 gives no full groups and 4 output bytes, while n=5 gives one full group,
        // a 2-byte tail and 8 output bytes.
        vencodedBlockLength = 4 * ((vblockLength - 1) / 3) + 4;                //防止最后的字节组长度为空字节组
        vencodedBlock = new byte[vencodedBlockLength];
        for (i = 0; i < (vblockLength - 1) / 3; i++) {
            bytesCopy(pBlock, vperBlock, 3 * i, 0, 3);
            encodeQuantum(vperBlock, vperEncodedBlock);
            bytesCopy(vperEncodedBlock, vencodedBlock, 0, 4 * i, 4);
        }

        vlastBlockLen = vblockLength - 3 * i;
        vlastBlock = new byte[vlastBlockLen];
        bytesCopy(pBlock, vlastBlock, vblockLength - vlastBlockLen, 0, vlastBlockLen);
        encodeLastQuantum(vlastBlock, vperEncodedBlock);
        bytesCopy(vperEncodedBlock, vencodedBlock, 0, vencodedBlockLength - 4, 4);

        return vencodedBlock;
    }

    //解码pem单元
    public byte[] decodePEMBlock(byte[] pEncodedBlock) throws AppException {
        byte[] vdecodedBlock = null, vperEncodedBlock = new byte[4], vperDecodedBlock = new byte[3];
        int vencodedLength = 0, vdecodedLength = 0, vlastLength = 0;

        if (pEncodedBlock == null)
            return vdecodedBlock;
        vencodedLength = pEncodedBlock.length;
        if (vencodedLength < 1)
            return vdecodedBlock;
        if (vencodedLength % 4 != 0)
            throw new AppException(-21, getClass().getName() + ".decodePEMBlock:传入的编码数据长度不合法！");

        // The last group is decoded and copied into place before the loop, because the loop reuses
        // vperEncodedBlock and vperDecodedBlock.
        bytesCopy(pEncodedBlock, vperEncodedBlock, vencodedLength - 4, 0, 4);
        vlastLength = decodeLastQuantum(vperEncodedBlock, vperDecodedBlock);
        // The size is three bytes per group before the last, plus the last group's count; e.g. 8
        // encoded bytes ending in "==" give 3*1+1 = 4 bytes.
        vdecodedLength = 3 * ((vencodedLength - 1) / 4) + vlastLength;
        vdecodedBlock = new byte[vdecodedLength];
        bytesCopy(vperDecodedBlock, vdecodedBlock, 0, vdecodedLength - vlastLength, vlastLength);

        for (int i = 0; i < (vencodedLength - 1) / 4; i++) {
            bytesCopy(pEncodedBlock, vperEncodedBlock, i * 4, 0, 4);
            decodeQuantum(vperEncodedBlock, vperDecodedBlock);
            bytesCopy(vperDecodedBlock, vdecodedBlock, 0, i * 3, 3);
        }

        return vdecodedBlock;

    }
}
