package browserClient;

// The Japanese expression functions, created by ExpressionEvaluator under a Japanese default locale.
// Chosen where the callers say nothing: JGENGO mode 1 letter, 2 first kanji, 4 whole kanji name; ZENS mode 0
// joins a kana and its voiced mark, else each alone; ZKANA mode 0 to katakana, else to hiragana; JMONTH of a month number.
class ExpressionLocalJpn
{
	// half-width katakana U+FF61-U+FF9F and their full-width forms, place by place
	private static final String HAN_KANA = "｡｢｣､･ｦｧｨｩｪｫｬｭｮｯｰｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓﾔﾕﾖﾗﾘﾙﾚﾛﾜﾝﾞﾟ";
	private static final String ZEN_KANA = "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";
	// kana taking the voiced mark ﾞ and the semi-voiced mark ﾟ
	private static final String HAN_DAKU = "ｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾊﾋﾌﾍﾎｳ";
	private static final String ZEN_DAKU = "ガギグゲゴザジズゼゾダヂヅデドバビブベボヴ";
	private static final String HAN_HANDAKU = "ﾊﾋﾌﾍﾎ";
	private static final String ZEN_HANDAKU = "パピプペポ";

	private final ExpressionEvaluator ee;
	private final UtilDateJpn utilDateJpn;

	ExpressionLocalJpn(ExpressionEvaluator ee, ClientManager cm)
	//----------------------------------------------------------
	{
		this.ee = ee;
		utilDateJpn = cm.getUtilDateJpn();
	}

	// the Japanese weekday name of a date
	protected void eval_op_jcdow(ExpressionEvaluator.ExpVal result, NUM_TYPE date, DisplayConvertor conv)
	//---------------------------------------------------------------------------------------------------
	{
		if (date == null) {
			ee.setNull(result, ExpressionInterface.STORAGE_ATTR_ALPHA);
			return;
		}
		DisplayConvertor.DateBreakParams params = conv.getNewDateBreakParams();
		conv.date_break_datemode(params, date.NUM_2_LONG(), false);
		result.setAttr(ExpressionInterface.STORAGE_ATTR_ALPHA);
		result.strVal_ = utilDateJpn.getStrDow(params.dow);
	}

	// the Japanese month name of a month number
	protected void eval_op_jmonth(ExpressionEvaluator.ExpVal result, ExpressionEvaluator.ExpVal arg, DisplayConvertor conv)
	//--------------------------------------------------------------------------------------------------------------------
	{
		ee.eval_op_cmonth(result, ee.mul_add(arg.mgNumVal_, 31, -30), conv);
		if (!result.isNull_)
			result.strVal_ = utilDateJpn.convertStrMonth(result.strVal_);
	}

	// the Japanese weekday name of a day number (1 = Sunday)
	protected void eval_op_jndow(ExpressionEvaluator.ExpVal result, ExpressionEvaluator.ExpVal arg, DisplayConvertor conv)
	//-------------------------------------------------------------------------------------------------------------------
	{
		eval_op_jcdow(result, ee.mul_add(arg.mgNumVal_, 0, 6), conv);
	}

	// the year of a date within its era
	protected void eval_op_jyear(ExpressionEvaluator.ExpVal result, ExpressionEvaluator.ExpVal date)
	//---------------------------------------------------------------------------------------------
	{
		ee.eval_op_date_brk(result, date.mgNumVal_, 4);
	}

	// the era name of a date
	protected void eval_op_jgengo(ExpressionEvaluator.ExpVal result, NUM_TYPE date, NUM_TYPE mode, DisplayConvertor conv)
	//------------------------------------------------------------------------------------------------------------------
	{
		if (date == null || mode == null) {
			ee.setNull(result, ExpressionInterface.STORAGE_ATTR_ALPHA);
			return;
		}
		int m = mode.NUM_2_LONG();
		DisplayConvertor.DateBreakParams params = conv.getNewDateBreakParams();
		conv.date_break_datemode(params, date.NUM_2_LONG(), false);
		String name = utilDateJpn.date_jpn_yr_2_a(params.year, params.doy, m >= 2);
		if (m >= 2 && m < 4)
			name = name.substring(0, 1);
		result.setAttr(ExpressionInterface.STORAGE_ATTR_ALPHA);
		result.strVal_ = name;
	}

	// full-width characters to their half-width forms
	protected String eval_op_han(String text)
	//--------------------------------------
	{
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int k;
			if (c >= '\uff01' && c <= '\uff5e')
				buf.append((char)(c - 0xfee0));
			else if (c == '\u3000')
				buf.append(' ');
			else if ((k = ZEN_KANA.indexOf(c)) >= 0)
				buf.append(HAN_KANA.charAt(k));
			else if ((k = ZEN_DAKU.indexOf(c)) >= 0)
				buf.append(HAN_DAKU.charAt(k)).append('ﾞ');
			else if ((k = ZEN_HANDAKU.indexOf(c)) >= 0)
				buf.append(HAN_HANDAKU.charAt(k)).append('ﾟ');
			else
				buf.append(c);
		}
		return buf.toString();
	}

	// half-width characters to their full-width forms
	protected String eval_op_zens(String text, int mode)
	//-------------------------------------------------
	{
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			char next = (i + 1 < text.length()) ? text.charAt(i + 1) : ' ';
			int k;
			if (c >= '!' && c <= '~')
				buf.append((char)(c + 0xfee0));
			else if (c == ' ')
				buf.append('\u3000');
			else if (mode == 0 && next == 'ﾞ' && (k = HAN_DAKU.indexOf(c)) >= 0) {
				buf.append(ZEN_DAKU.charAt(k));
				i++;
			}
			else if (mode == 0 && next == 'ﾟ' && (k = HAN_HANDAKU.indexOf(c)) >= 0) {
				buf.append(ZEN_HANDAKU.charAt(k));
				i++;
			}
			else if ((k = HAN_KANA.indexOf(c)) >= 0)
				buf.append(ZEN_KANA.charAt(k));
			else
				buf.append(c);
		}
		return buf.toString();
	}

	// hiragana and katakana one into the other
	protected String eval_op_zkana(String text, int mode)
	//--------------------------------------------------
	{
		char from = (mode == 0) ? '\u3041' : '\u30a1';
		int shift = (mode == 0) ? 0x60 : -0x60;
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= from && c <= from + 0x55)
				c = (char)(c + shift);
			buf.append(c);
		}
		return buf.toString();
	}
}
