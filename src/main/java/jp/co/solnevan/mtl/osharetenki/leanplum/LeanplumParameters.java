/*
 * Declares values that the Leanplum library binds through its @Variable annotation, each starting
 * from the local default shown here. The two nested classes hold the string values to compare
 * against the ItemTextType and TimeLinePattern fields. TimeLinePatternValue.DEFAULT is the
 * four-character text "null", which is different from the null reference those fields start with.
 */
package jp.co.solnevan.mtl.osharetenki.leanplum;

import com.leanplum.annotations.Variable;

public class LeanplumParameters {

    public static class ItemTextTypeValue {
        public static final String NAME = "NAME";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String NONE = "NONE";
    }

    public static class TimeLinePatternValue {
        public static final String DEFAULT = "null";
        public static final String STAND_ALONE = "stand-alone";
        public static final String LIMITLESS = "limitless";
        public static final String PATTERN_A = "a";
        public static final String FIVE_MINUTES = "five";
    }

    @Variable
    public static boolean LPFashionBtnColorFlg = false;

    @Variable
    public static boolean LPFashionBtnCatchFlg = false;

    @Variable
    public static boolean LPFashionCheckBtnFlg = false;

    @Variable
    public static boolean LPNewFashionSnackbarFlg = false;

    @Variable
    public static boolean LPSnackbarColorChangeFlg = false;

    @Variable
    public static String ItemTextType = null;

    @Variable
    public static String TimeLinePattern = null;

    @Variable
    public static boolean Weather0_6 = false;
}
