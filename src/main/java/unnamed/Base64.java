/*
 * Decodes Base64 text, given as bytes, back into raw bytes using a lookup table that the static
 * initializer builds once. decode first drops every byte that is neither in the alphabet nor '='.
 * It then reads the rest in groups of four characters, turning each group into up to three output
 * bytes.
 */
package unnamed;

public final class Base64
{
    private static byte[] DECODE_TABLE;
    private static byte[] ENCODE_TABLE;

   static 
   {
        "\r\n".getBytes();
        // DECODE_TABLE maps a character code to its 6-bit value and holds -1 for any code outside
        // the alphabet; ENCODE_TABLE holds the reverse mapping, from value to character code.
        DECODE_TABLE = new byte[255];
        ENCODE_TABLE = new byte[64];
        for(int i = 0; i < 255; i++)
            DECODE_TABLE[i] = -1;

        // Upper-case letters take 0-25, lower-case 26-51 and digits 52-61, while '+' and '/' take
        // 62 and 63.
        for(int i = 90; i >= 65; i--)
            DECODE_TABLE[i] = (byte)(i - 65);

        for(int i = 122; i >= 97; i--)
            DECODE_TABLE[i] = (byte)((i - 97) + 26);

        for(int i = 57; i >= 48; i--)
            DECODE_TABLE[i] = (byte)((i - 48) + 52);

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        for(int i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (byte)((65 + i));

        int i = 26; 
        for(int j = 0; i <= 51; j++)
        {
            ENCODE_TABLE[i] = (byte)((97 + j));
            i++;
        }

        i = 52; 
        for(int l = 0; i <= 61; l++)
        {
            ENCODE_TABLE[i] = (byte)((48 + l));
            i++;
        }

        ENCODE_TABLE[62] = 43;
        ENCODE_TABLE[63] = 47;
    }
    
    public static byte[] decode(byte[] input)
    {
        byte bytes[] = input;
        byte test_bytes[] = new byte[bytes.length];
        int bytes_pos = 0;
        // keep only base64 characters and '=' padding
        for(int i = 0; i < bytes.length; i++)
        {
            byte lin_bit = bytes[i];
            // Negative bytes are skipped before the table lookup because they cannot index the
            // array; the '=' code 61 is kept even though its table entry is -1.
            if(lin_bit < 0)
                continue;
            if(lin_bit != 61)
            {
                byte test_bit = DECODE_TABLE[lin_bit];
                if(test_bit == -1)
                    continue;
            }
            test_bytes[bytes_pos++] = bytes[i];
        }
        byte real_bytes[] = new byte[bytes_pos];
        System.arraycopy(test_bytes, 0, real_bytes, 0, bytes_pos);
        bytes = real_bytes;
        
        if(bytes.length == 0)
            return new byte[0];
        // Only whole groups of four are decoded; one to three characters left after the last full
        // group are ignored.
        int num_packets = bytes.length / 4;
        int current_pos = 0;
        int buf_length = bytes.length;
        // Trailing '=' are not counted, so buf_length becomes the number of data characters; input
        // made only of '=' decodes to an empty array.
        while(bytes[buf_length - 1] == 61)
            if(--buf_length == 0)
                return new byte[0];

        // Four characters carry three bytes, so the output size is the data characters minus one
        // per group: 'TWE=' gives 3 - 1 = 2 bytes and 'TQ==' gives 2 - 1 = 1 byte.
        byte buffer[] = new byte[buf_length - num_packets];
        for(int i = 0; i < num_packets; i++)
        {
            int byte_pos = i * 4;
            byte b1 = bytes[byte_pos + 2];
            byte b2 = bytes[byte_pos + 3];
            byte tmp_byte1 = DECODE_TABLE[bytes[byte_pos]];
            byte tmp_byte2 = DECODE_TABLE[bytes[byte_pos + 1]];
            if(b1 != 61 && b2 != 61)
            {
                byte tmp_byte3 = DECODE_TABLE[b1];
                byte tmp_byte4 = DECODE_TABLE[b2];
                // Worked case 'TWFu': the values 19, 22, 5 and 46 give 19<<2|22>>4 = 77,
                // (22&15)<<4|5>>2 = 97 and 5<<6|46 = 366, which the byte cast cuts to 110,
                // spelling 'Man'.
                buffer[current_pos] = (byte)(tmp_byte1 << 2 | tmp_byte2 >> 4);
                buffer[current_pos + 1] = (byte)((tmp_byte2 & 0xf) << 4 | tmp_byte3 >> 2 & 0xf);
                buffer[current_pos + 2] = (byte)(tmp_byte3 << 6 | tmp_byte4);
            } else
            if(b1 == 61)
                buffer[current_pos] = (byte)(tmp_byte1 << 2 | tmp_byte2 >> 4);
            else
            if(b2 == 61)
            {
                byte tmp_byte3 = DECODE_TABLE[b1];
                buffer[current_pos] = (byte)(tmp_byte1 << 2 | tmp_byte2 >> 4);
                buffer[current_pos + 1] = (byte)((tmp_byte2 & 0xf) << 4 | tmp_byte3 >> 2 & 0xf);
            }
            // Each group owns three slots of the buffer, so group i always starts at 3*i even when
            // an earlier group was padded.
            current_pos += 3;
        }

        return buffer;
    }
    
} // Base64
