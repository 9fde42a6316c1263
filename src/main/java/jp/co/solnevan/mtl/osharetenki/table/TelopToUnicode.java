/*
 * Maps the 40 main forecast codes to string resource IDs for their labels. The key set matches
 * TelopToImage's MAIN_TELOP and MAIN_TELOP_STR.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;

public class TelopToUnicode {
	/**
	 * Values are R.string IDs, not text. Callers resolve them through Resources to get the
	 * localised label.
	 */
	private static final Map<String, Integer> TELOP_STR = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put("100", R.string.label_weather_100);
			put("102", R.string.label_weather_102);
			put("103", R.string.label_weather_103);
			put("104", R.string.label_weather_104);
			put("113", R.string.label_weather_113);
			put("114", R.string.label_weather_114);
			put("152", R.string.label_weather_152);
			put("153", R.string.label_weather_153);
			put("154", R.string.label_weather_154);
			put("163", R.string.label_weather_163);
			put("164", R.string.label_weather_164);
			put("200", R.string.label_weather_200);
			put("201", R.string.label_weather_201);
			put("203", R.string.label_weather_203);
			put("204", R.string.label_weather_204);
			put("213", R.string.label_weather_213);
			put("214", R.string.label_weather_214);
			put("251", R.string.label_weather_251);
			put("253", R.string.label_weather_253);
			put("254", R.string.label_weather_254);
			put("263", R.string.label_weather_263);
			put("264", R.string.label_weather_264);
			put("300", R.string.label_weather_300);
			put("301", R.string.label_weather_301);
			put("302", R.string.label_weather_302);
			put("304", R.string.label_weather_304);
			put("314", R.string.label_weather_314);
			put("351", R.string.label_weather_351);
			put("352", R.string.label_weather_352);
			put("354", R.string.label_weather_354);
			put("364", R.string.label_weather_364);
			put("400", R.string.label_weather_400);
			put("401", R.string.label_weather_401);
			put("402", R.string.label_weather_402);
			put("403", R.string.label_weather_403);
			put("413", R.string.label_weather_413);
			put("451", R.string.label_weather_451);
			put("452", R.string.label_weather_452);
			put("453", R.string.label_weather_453);
			put("463", R.string.label_weather_463);
		}
	};

    /**
     * Returns the boxed ID, or null for an unknown or null code. Callers must null-check before
     * unboxing or passing the result to getString.
     */
    public static Integer convertTelop(String key) {
        return TELOP_STR.get(key);
    }

}
