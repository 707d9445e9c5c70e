package browserClient;

import java.applet.Applet;

/**
 * The message table of the page: ClientManager.getMessageString reads
 * getParameterInfo()[index][0], the indexes named in ErrorMsgInterface.
 */
public class MsgText extends Applet implements ErrorMsgInterface
{
	private static final String[][] messages = {
		{"Invalid number"},                                          // STR_ERR_NUM
		{"Invalid date"},                                            // STR_ERR_DATE
		{"Invalid time"},                                            // STR_ERR_TIME
		{"Negative values are not allowed"},                         // STR_ERR_NEGETIVE
		{"Value out of range. Valid range: "},                       // STR_RNG_TXT (the range follows)
		{"Too many digits: %d digits before and %d after the point"},// EDT_ERR_STR_1
		{"Record not found"},                                        // RT_STR_REC_NOTFOUND
		{"The field must be updated"},                               // RT_STR_FLD_MUST_UPDATED
		{"The cursor cannot park on any control"},                   // RT_STR_CRSR_CANT_PARK
		{"Update is not allowed in query mode"},                     // RT_STR_UPDATE_IN_QUERY
		{"Delete the record?"},                                      // CONFIRM_STR_DELETE
		{"Cancel the changes?"},                                     // CONFIRM_STR_CANCEL
		{"Save the changes?"}                                        // CRF_STR_CONF_UPD
	};

	public String[][] getParameterInfo()
	//----------------------------------
	{
		return messages;
	}
}
