/*
 * Checks an 18-character ID card number in one pass: the digits feed a weighted sum, the birth
 * date is parsed strictly, and the last character must match the check code that the sum picks.
 */
package com.quaviza.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式校验
 * 
 */
public class CheckFormat {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验18位身份证号：前17位数字、出生日期(第7-14位)有效且不在将来、末位校验码(ISO 7064 MOD 11-2)，末位x与X同样接受
	 */
	public static boolean IDCardValidate(String idCard) {
		if (idCard == null || idCard.length() != 18) return false;
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = idCard.charAt(i);
			if (c < '0' || c > '9') return false;
			sum += (c - '0') * WEIGHTS[i];
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birthday = format.parse(idCard.substring(6, 14));
			if (birthday.after(new Date())) return false;
		} catch (ParseException e) {
			return false;
		}
		// sum % 11 indexes CHECK_CODES: a remainder of 0 needs '1', and a remainder of 2 needs
		// 'X'.
		return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}
}
