/*
 * Constant indexes, 0 through 12, that name the client's error and confirmation messages, such as
 * number, date and time input errors and delete or cancel confirmations.
 */
package browserClient;

public interface ErrorMsgInterface {
	int STR_ERR_NUM                = 0;
	int STR_ERR_DATE               = 1;
	int STR_ERR_TIME               = 2;
	int STR_ERR_NEGETIVE           = 3;
	int STR_RNG_TXT                = 4;
	int EDT_ERR_STR_1              = 5;
	int RT_STR_REC_NOTFOUND        = 6;
	int RT_STR_FLD_MUST_UPDATED    = 7;
	int RT_STR_CRSR_CANT_PARK      = 8;
	int RT_STR_UPDATE_IN_QUERY     = 9;
	int CONFIRM_STR_DELETE         =10;
	int CONFIRM_STR_CANCEL         =11;
	int CRF_STR_CONF_UPD           =12;

}
