package browserClient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Byte-coded expressions run by ExpressionEvaluator.eval, and an expression call's argument sent by URL
public class ExpressionEvaluatorTest
{
	private static final ClientManager cm = new ClientManager();

	// op followed by its arguments: Integer -> number, String -> alpha
	private static ExpressionEvaluator.ExpVal eval(int op, Object... args)
	{
		return ExpressionEvaluator.eval(ExpressionLocalJpnTest.code(op, args), ' ', new Task(cm));
	}

	private static boolean like(String source, String pattern)
	{
		return eval(275, source, pattern).boolVal_;
	}

	@Test
	public void likePatterns()
	{
		assertEquals(false, like("abcd", "abc"));     // no '*', source longer than the pattern
		assertEquals(true, like("abcabc", "*abc"));   // the last part found at the end
		assertEquals(false, like("abc", "*bcd*"));    // a middle part running past the source
		assertEquals(false, like("a", "ab*"));        // source shorter than the part before '*'
		assertEquals(true, like("a*b", "a\\*b"));     // an escaped '*'
	}

	@Test
	public void hexValueAndPictures()
	{
		assertEquals(255, eval(92, "ff").mgNumVal_.NUM_2_LONG());  // HVAL with lowercase digits
		assertEquals("   12", eval(43, 12, "5  ").strVal_);        // STR: the picture's trailing blanks trimmed
		assertEquals("", eval(43, 12, "").strVal_);                // STR: an empty picture
	}

	@Test
	public void copiedArgumentToURL()
	{
		final Expression exp = new Expression(cm) {
			protected String evaluate(char resType, int expIdx) { return "abc"; }
		};
		Argument src = new Argument(cm);
		src.fillData("E:1", new Task(cm) {
			protected Expression getExpById(int expId) { return exp; }
		});
		StringBuffer sb = new StringBuffer();
		new Argument(src, cm).toURL(sb);
		assertEquals("-Aabc", sb.toString());
	}
}
