/*
 * Turns Chinese text into lowercase, toneless pinyin using pinyin4j, one character at a time. A
 * single shared instance holds the output format. Characters with no pinyin are copied as they
 * are.
 */
package com.quareto.oillv.views;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（交给 pinyin4j）：汉字换成小写、无声调的拼音，其他字符原样保留。
 */
public class CharacterParser {
    private static CharacterParser instance = new CharacterParser();
    /**
     * Set up once in the constructor and then only read by getSelling.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the ü vowel as "v".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /** 例如 "张三abc" -> "zhangsanabc" */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // Each char is handled on its own and the results are joined with no spaces, so "张三" gives
        // "zhangsan".
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                // If the library rejects the format, pinyin stays null and the character is copied
                // unchanged.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings uses the first one the library returns.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
