/*
 * Checked exception carrying an int error type, which defaults to STR_RNG_TXT when none is given.
 */
package browserClient;

public class WrongFormatException
    extends Exception implements ExpressionInterface, ErrorMsgInterface
{
    private int type;
    public WrongFormatException () { type=STR_RNG_TXT; }
    public WrongFormatException (int type) { this.type=type; }

    protected int getType () { return type; }
}
