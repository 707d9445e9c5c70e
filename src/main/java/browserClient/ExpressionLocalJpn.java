package browserClient;

// SKELETON: to be written for real (issue 5)
class ExpressionLocalJpn
{
	ExpressionLocalJpn(ExpressionEvaluator ee, ClientManager cm) {}
	protected void eval_op_jcdow(ExpressionEvaluator.ExpVal result, NUM_TYPE date, DisplayConvertor conv) {}
	protected void eval_op_jmonth(ExpressionEvaluator.ExpVal result, ExpressionEvaluator.ExpVal arg, DisplayConvertor conv) {}
	protected void eval_op_jndow(ExpressionEvaluator.ExpVal result, ExpressionEvaluator.ExpVal arg, DisplayConvertor conv) {}
	protected void eval_op_jyear(ExpressionEvaluator.ExpVal result, ExpressionEvaluator.ExpVal date) {}
	protected void eval_op_jgengo(ExpressionEvaluator.ExpVal result, NUM_TYPE date, NUM_TYPE mode, DisplayConvertor conv) {}
	protected String eval_op_han(String s) { return s; }
	protected String eval_op_zens(String s, int mode) { return s; }
	protected String eval_op_zkana(String s, int mode) { return s; }
}
