package jp.co.solnevan.mtl.osharetenki.data;

/**
 * エリアコード管理データ
 *
 */
public class AreaCodeData {

    /**
     * エリアコード定義
     *
     */
    public enum AreaCode {
    	/** 北海道 */
        Hokkaido("001001", "北海道"),
        /** 青森 */
        Aomori("002001", "青森"),
        /** 岩手 */
        Iwate("002002", "岩手"),
        /** 宮城 */
        Miyagi("002003", "宮城"),
        /** 秋田 */
        Akita("002004", "秋田"),
        /** 山形 */
        Yamagata("002005", "山形"),
        /** 福島 */
        Fukushima("002006", "福島"),
        /** 茨城 */
        Ibaraki("003001", "茨城"),
        /** 栃木 */
        Tochigi("003002", "栃木"),
        /** 群馬 */
        Gunma("003003", "群馬"),
        /** 埼玉 */
        Saitama("003004", "埼玉"),
        /** 千葉 */
        Chiba("003005", "千葉"),
        /** 東京 */
        Tokyo("003006", "東京"),
        /** 神奈川 */
        Kanagawa("003007", "神奈川"),
        /** 山梨 */
        Yamanashi("003008", "山梨"),
        /** 新潟 */
        Niigata("004001", "新潟"),
        /** 富山 */
        Toyama("004002", "富山"),
        /** 石川 */
        Ishikawa("004003", "石川"),
        /** 福井 */
        Fukui("004004", "福井"),
        /** 長野 */
        Nagano("003009", "長野"),
        /** 岐阜 */
        Gifu("005001", "岐阜"),
        /** 静岡 */
        Shizuoka("005002", "静岡"),
        /** 愛知 */
        Aichi("005003", "愛知"),
        /** 三重 */
        Mie("005004", "三重"),
        /** 滋賀 */
        Shiga("006001", "滋賀"),
        /** 京都 */
        Kyoto("006002", "京都"),
        /** 兵庫 */
        Hyogo("006004", "兵庫"),
        /** 大阪 */
        Osaka("006003", "大阪"),
        /** 奈良 */
        Nara("006005", "奈良"),
        /** 和歌山 */
        Wakayama("006006", "和歌山"),
        /** 鳥取 */
        Tottori("007001", "鳥取"),
        /** 島根 */
        Shimane("007002", "島根"),
        /** 岡山 */
        Okayama("007003", "岡山"),
        /** 広島 */
        Hiroshima("007004", "広島"),
        /** 山口 */
        Yamaguchi("009001", "山口"),
        /** 香川 */
        Kagawa("008002", "香川"),
        /** 徳島 */
        Tokushima("008001", "徳島"),
        /** 愛媛 */
        Ehime("008003", "愛媛"),
        /** 高知 */
        Kochi("008004", "高知"),
        /** 福岡 */
        Fukuoka("009002", "福岡"),
        /** 佐賀 */
        Saga("009003", "佐賀"),
        /** 長崎 */
        Nagasaki("009004", "長崎"),
        /** 大分 */
        Oita("009006", "大分"),
        /** 熊本 */
        Kumamoto("009005", "熊本"),
        /** 宮崎 */
        Miyazaki("010001", "宮崎"),
        /** 鹿児島 */
        Kagoshima("010002", "鹿児島"),
        /** 沖縄 */
        Okinawa("011001", "沖縄"),
        
        // ▼▼▼ 海外地域のエリアコード A,E,M,S,O,F,T
        
        /** A アジア */
        Asia("A", "アジア"),
        /** E ヨーロッパ */
        Europe("E", "ヨーロッパ"),
        /** M 北アメリカ・カリブ海 */
        NorthAmerican("M", "北アメリカ・カリブ海"),
        /** S 南アメリカ */
        SouthAmerica("S", "南アメリカ"),
        /** O オセアニア */
        Oceania("O", "オセアニア"),
        /** F アフリカ */
        Africa("F", "アフリカ"),
        /** T 南極 */
        Antarctic("T", "南極");
        
        // ▲▲▲ 海外地域のエリアコード A,E,M,S,O,F,T

        /** エリアコード */
        private final String code;

        /** 地域名 */
        private final String value;

        /**
         * Every code must be unique, because name() returns the first match in declaration order.
         * Declaration order is not code order: Nagano (003009) comes after the 004 codes, and
         * Osaka/Hyogo and Tokushima/Kagawa are listed in reverse code order.
         */
        AreaCode(String code, String value) {
            this.code  = code;
            this.value = value;
        }

        /**
         * エリアコードを取得する
         *
         * @return エリアコード
         */
        public String code() {
            return this.code;
        }

        /**
         * エリアコードから日本語の地域名判定
         * @param str エリアコード
         * @return 地域名、該当しない場合null
         */
        public static String name(String str) {
        	
        	// Null, empty or too-short input returns null without scanning the constants.
        	String head = getAreaCode(str);
        	
        	if (head == null)
        		return null;
        	
        	// This checks every constant, domestic and overseas, and matches the derived key
        	// exactly. For example, name("003006xx") gives "東京", and name("Z") gives null.
        	for (AreaCode a : values() ) {
        		if (a.code.equals(head)) {
        			return a.value;
        		}
        	}

        	return null;
        }
        
        /**
         * Returns the Japanese name, not the constant name, so printing a value shows "東京" rather
         * than "Tokyo".
         */
        @Override
        public String toString() {
            return value;
        }
        
        /**
         * Returns the key that name() looks up. If the first character is one of A, M, O, E, F, S
         * or T, the key is that single letter, so "Asia" gives "A". Otherwise it is the first six
         * characters, so "003006999" gives "003006". It returns null for null or empty input, and
         * for a non-letter input shorter than six characters.
         */
        private static String getAreaCode(String str) {
        	if (str == null || str.length() == 0)
        		return null;
        	
        	// Only the first character decides whether the input is read as an overseas region.
        	// The rest of the string is ignored in that case.
        	char ch = str.toCharArray()[0];
        	switch (ch) {
        	// 海外地域のエリアコードより
        	case 'A':
        	case 'M':
        	case 'O':
        	case 'E':
        	case 'F':
        	case 'S':
        	case 'T':
        		return String.valueOf(ch);
        	default:
        		break;
        	}
        	
        	// A domestic code needs six characters. A shorter one such as "00300" returns null
        	// here instead of letting substring throw.
        	if (str.length() < 6) {
        		return null;
        	}
        	
        	return str.substring(0, 6);
        }
    }

    /** 県一覧用テーブルのエリアコード */
    public static final String[] TABLE_PREF_AREA_CODES = {
        /** 北海道 */
        AreaCode.Hokkaido.code(),
        /** 青森 */
        AreaCode.Aomori.code(),
        /** 岩手 */
        AreaCode.Iwate.code(),
        /** 宮城 */
        AreaCode.Miyagi.code(),
        /** 秋田 */
        AreaCode.Akita.code(),
        /** 山形 */
        AreaCode.Yamagata.code(),
        /** 福島 */
        AreaCode.Fukushima.code(),
        /** 茨城 */
        AreaCode.Ibaraki.code(),
        /** 栃木 */
        AreaCode.Tochigi.code(),
        /** 群馬 */
        AreaCode.Gunma.code(),
        /** 埼玉 */
        AreaCode.Saitama.code(),
        /** 千葉 */
        AreaCode.Chiba.code(),
        /** 東京 */
        AreaCode.Tokyo.code(),
        /** 神奈川 */
        AreaCode.Kanagawa.code(),
        /** 山梨 */
        AreaCode.Yamanashi.code(),
        /** 新潟 */
        AreaCode.Niigata.code(),
        /** 富山 */
        AreaCode.Toyama.code(),
        /** 石川 */
        AreaCode.Ishikawa.code(),
        /** 福井 */
        AreaCode.Fukui.code(),
        /** 長野 */
        AreaCode.Nagano.code(),
        /** 岐阜 */
        AreaCode.Gifu.code(),
        /** 静岡 */
        AreaCode.Shizuoka.code(),
        /** 愛知 */
        AreaCode.Aichi.code(),
        /** 三重 */
        AreaCode.Mie.code(),
        /** 滋賀 */
        AreaCode.Shiga.code(),
        /** 京都 */
        AreaCode.Kyoto.code(),
        /** 兵庫 */
        AreaCode.Hyogo.code(),
        /** 大阪 */
        AreaCode.Osaka.code(),
        /** 奈良 */
        AreaCode.Nara.code(),
        /** 和歌山 */
        AreaCode.Wakayama.code(),
        /** 鳥取 */
        AreaCode.Tottori.code(),
        /** 島根 */
        AreaCode.Shimane.code(),
        /** 岡山 */
        AreaCode.Okayama.code(),
        /** 広島 */
        AreaCode.Hiroshima.code(),
        /** 山口 */
        AreaCode.Yamaguchi.code(),
        /** 香川 */
        AreaCode.Kagawa.code(),
        /** 徳島 */
        AreaCode.Tokushima.code(),
        /** 愛媛 */
        AreaCode.Ehime.code(),
        /** 高知 */
        AreaCode.Kochi.code(),
        /** 福岡 */
        AreaCode.Fukuoka.code(),
        /** 佐賀 */
        AreaCode.Saga.code(),
        /** 長崎 */
        AreaCode.Nagasaki.code(),
        /** 大分 */
        AreaCode.Oita.code(),
        /** 熊本 */
        AreaCode.Kumamoto.code(),
        /** 宮崎 */
        AreaCode.Miyazaki.code(),
        /** 鹿児島 */
        AreaCode.Kagoshima.code(),
        /** 沖縄 */
        AreaCode.Okinawa.code()
    };
    

    // ▼▼▼ 海外地域のエリアコード A,E,M,S,O,F,T

    /** 世界エリア一覧用テーブルのエリアコード */
    public static final String[] TABLE_WIDE_AREA_CODES = {
        /** アジア */
        AreaCode.Asia.code(),
        /** ヨーロッパ */
        AreaCode.Europe.code(),
        /** 北アメリカ・カリブ海 */
        AreaCode.NorthAmerican.code(),
        /** 南アメリカ */
        AreaCode.SouthAmerica.code(),
        /** オセアニア */
        AreaCode.Oceania.code(),
        /** アフリカ */
        AreaCode.Africa.code(),
        /** 南極 */
        AreaCode.Antarctic.code()
    };
    
    // ▲▲▲ 海外地域のエリアコード A,E,M,S,O,F,T
}
