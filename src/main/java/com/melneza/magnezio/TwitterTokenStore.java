/*
 * Saves the access token and secret in the private "twitter_access_token" preferences and mirrors
 * them in the static token and tokenSecret fields, which every load and save overwrites. It also
 * exposes keyA and keyB, decoded once when the class is initialized by bit-reversing their byte
 * arrays.
 */
package com.melneza.magnezio;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

final class TwitterTokenStore {

	/**
	 * Reverses the bit order of each byte.
	 */
	private static byte[] reverseBits(byte[] input) {
		byte[] output = new byte[input.length];
		
		for (int i = 0; i < input.length; i++) {
			byte inByte = input[i];
			byte outByte = 0;
			
			// Reads the input's low bit eight times while shifting the output left, so the bits
			// come out mirrored: 0b00000110 (6) becomes 0b01100000 (96). An arithmetic shift of a
			// negative byte pulls sign bits in at the top only into positions already read, so the
			// result is not affected.
			for (int j = 0; j < 8; j++) {
				outByte <<= 1;
				if ((inByte & 1) != 0)
					++outByte;
				inByte >>= 1;
			}
			
			output[i] = outByte;
		}
		
		return output;
	}
	
	// Bit-reversed key bytes.
	static byte[] keyBytesA = {
			/* KEY_A_PLACEHOLDER */
	};
	
	// Bit-reversed key bytes.
	static byte[] keyBytesB = {
			/* KEY_B_PLACEHOLDER */
	};
	
	/**
	 * Decoded with the platform default charset when the class is first used.
	 */
	public static String keyA = new String(reverseBits(keyBytesA));
	public static String keyB = new String(reverseBits(keyBytesB));
	
    public static AccessToken loadAccessToken(Context context){
        SharedPreferences sharedPrefs = 
                context.getSharedPreferences(
                        "twitter_access_token", Context.MODE_PRIVATE);
        token = sharedPrefs.getString("token", null);
        tokenSecret = sharedPrefs.getString("token_secret", null);
 
        // Both values must be present, so a stored token without a secret yields null. The static
        // fields are still overwritten with whatever was read.
        if(token != null && tokenSecret != null ){
            return new AccessToken(token, tokenSecret);
        }else{
            return null;
        }
    }
     
    public static void saveAccessToken(Context context, AccessToken accessToken){
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "twitter_access_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
         
        token = accessToken.getToken(); 
        tokenSecret = accessToken.getTokenSecret();
         
        editor.putString("token", token);
        editor.putString("token_secret", tokenSecret);
        // commit() writes to storage synchronously, before this method returns.
        editor.commit();
    }
     
    public static boolean hasAccessToken(Context context){
        // Performs a full load, so each check also refreshes the static token fields.
        return (loadAccessToken(context) == null) ? false: true;
    }
    
    static String token; 
    static String tokenSecret;
}
