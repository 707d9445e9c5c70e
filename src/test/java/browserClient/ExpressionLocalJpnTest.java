/*
 * Runs the Japanese date, era, width and kana functions through hand-built byte code under a
 * Japanese default locale and checks their text, numbers and null results. start saves the locale,
 * switches to Japan, and only then builds the ClientManager, the stub task and the test date; end
 * puts the saved locale back. code turns an opcode and a list of arguments into the bytes eval
 * takes. The task's getField stub answers every field lookup with a null field, which is how the
 * NULL_D and NULL_A arguments yield null results.
 */
package browserClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The Japanese functions through byte-coded expressions run by ExpressionEvaluator.eval under a Japanese
// default locale; a null argument is field 1 (date) or 2 (alpha) of a task whose fields are null.
public class ExpressionLocalJpnTest
{
	/**
	 * Sentinel objects that code() recognises by identity; their contents are never read.
	 */
	private static final Object NULL_D = new Object(), NULL_A = new Object();
	private static Locale before;
	private static ClientManager cm;
	private static Task task;
	private static int date;

	@BeforeClass
	public static void start()
	{
		before = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		cm = new ClientManager();
		// Every field this task hands out reports itself null with a null value; index 0 is typed
		// 'D' and any other index 'A'.
		task = new Task(cm) {
			protected Field getField(int depth, final int idx, boolean byTrigger) {
				return new Field(getDataView(), idx) {
					protected char getType() { return idx == 0 ? 'D' : 'A'; }
					protected boolean isNull() { return true; }
					protected String getValue(boolean arithmetic) { return null; }
				};
			}
		};
		date = cm.getDisplayConvertor().date_4_calender(2026, 12, 18, 0, false); // a Friday
	}

	@AfterClass
	public static void end()
	{
		Locale.setDefault(before);
	}

	// op followed by its arguments: Integer -> number, String -> alpha, NULL_D / NULL_A -> null field
	private static ExpressionEvaluator.ExpVal eval(int op, Object... args)
	{
		return ExpressionEvaluator.eval(code(op, args), ' ', task);
	}

	// the byte code of op and its arguments, as eval takes them (also used by ExpressionEvaluatorTest)
	static byte[] code(int op, Object... args)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The opcode goes low byte first, so 343 is written as 87 then 1.
		out.write(op & 0xff);
		out.write(op >> 8);
		for (Object a : args) {
			if (a instanceof Integer) {
				int v = ((Integer) a).intValue();
				out.write(5); out.write(0); out.write(5); out.write(0xff);
				// The value follows low byte first: 12 becomes 12, 0, 0, 0.
				for (int i = 0; i < 4; i++) out.write(v >> (8 * i));
			} else if (a instanceof String) {
				// The length is the byte count in the default charset, and the single write keeps
				// only its low eight bits.
				byte[] b = ((String) a).getBytes();
				out.write(3); out.write(0); out.write(b.length); out.write(b, 0, b.length);
			} else {
				// The last byte is 1 for NULL_D and 2 for NULL_A.
				out.write(1); out.write(0); out.write(0); out.write(0); out.write(0); out.write(a == NULL_D ? 1 : 2);
			}
		}
		return out.toByteArray();
	}

	private static String str(int op, Object... args)
	{
		return eval(op, args).strVal_;
	}

	@Test
	public void dateFunctions()
	{
		assertEquals("金曜日", str(343, date));                        // JCDOW
		assertEquals("日曜日", str(345, 1));                           // JNDOW
		assertEquals("12月", str(344, 12));                            // JMONTH
		// 2026 is the eighth year of an era whose first year is 2019 (2026 − 2019 + 1).
		assertEquals(8, eval(346, date).mgNumVal_.NUM_2_LONG());        // JYEAR (Reiwa began on 1 May 2019)
		assertEquals("R", str(347, date, 1));                          // JGENGO
		assertEquals("令", str(347, date, 2));
		assertEquals("令和", str(347, date, 4));
		// The day before the era change still counts as Heisei 31, and the last day of Showa is
		// its year 64.
		int reiwa = cm.getDisplayConvertor().date_4_calender(2019, 5, 1, 0, false);
		assertEquals(1, eval(346, reiwa).mgNumVal_.NUM_2_LONG());
		assertEquals(31, eval(346, reiwa - 1).mgNumVal_.NUM_2_LONG());
		assertEquals("平成", str(347, reiwa - 1, 4));
		int showa = cm.getDisplayConvertor().date_4_calender(1989, 1, 7, 0, false);
		assertEquals(64, eval(346, showa).mgNumVal_.NUM_2_LONG());
		assertEquals("昭和", str(347, showa, 4));
	}

	@Test
	public void widthAndKana()
	{
		// HAN turns each voiced full-width kana into a base character plus a separate mark, so the
		// text grows by two characters here.
		assertEquals("AB1 ｶﾞﾎﾟｱ｡", str(350, "ＡＢ１　ガポア。"));          // HAN
		assertEquals("ＡＢ１　ガポア。", str(351, "AB1 ｶﾞﾎﾟｱ｡"));          // ZEN
		// With a second argument of 1, ZENS keeps the converted marks as separate characters
		// instead of merging them into ガ and ポ.
		assertEquals("カ゛ホ゜", str(352, "ｶﾞﾎﾟ", 1));                     // ZENS, marks alone
		// ZKANA's second argument picks the direction: 0 gives katakana, 1 gives hiragana.
		assertEquals("アイカ", str(354, "あいカ", 0));                     // ZKANA
		assertEquals("あいか", str(354, "あいカ", 1));
	}

	@Test
	public void nullArguments()
	{
		int[] dateOps = { 343, 344, 345, 346 };
		for (int i = 0; i < dateOps.length; i++)
			assertTrue("op " + dateOps[i], eval(dateOps[i], NULL_D).isNull_);
		assertTrue(eval(347, NULL_D, 1).isNull_);
		assertTrue(eval(350, NULL_A).isNull_);
		assertTrue(eval(351, NULL_A).isNull_);
		assertTrue(eval(352, NULL_A, 0).isNull_);
		assertTrue(eval(354, NULL_A, 0).isNull_);
	}
}
