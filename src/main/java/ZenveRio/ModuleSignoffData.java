package ZenveRio;

/**
 * Module sign-off info.
 */

public interface ModuleSignoffData
{
	//interface constants

	public static final String keywords[] = {
		"%SERIAL NUMBER",		//SERIALNO
		"%CATEGORY",			//CATEGORY
		"%COMMENT",				//COMMENT
		"%BARREL",				//BARREL
		"%B56_REASON",			//B56REASON
		"%FAIL_REASON",			//FAILREASON
		"%IV_CATEGORY",			//IVCATEGORY
		"%IV_COMMENT",          //IVCOMMENT
		"%ELECTRICAL_CATEGORY", //ELECTRICALCATEGORY
		"%ELECTRICAL_COMMENT",  //ELECTRICALCOMMENT
		"%SCURVE_CATEGORY",     //SCURVECATEGORY
		"%SCURVE_COMMENT",  	//SCURVECOMMENT
		"%ELECTRICAL_SPECIAL_SETTINGS"   //ELEC_SPECIAL_SETTING
	};
	/**
	 * This array must stay parallel to keywords, because the index constants below address both
	 * arrays.
	 */
	public static final String descriptions[] = {
		"Serial number",				//SERIALNO
		"Overall category",				//CATEGORY
		"Overall comment",				//COMMENT
		"Barrel type categorisation",	//BARREL
		"Reason for B56 assignment",	//B56REASON
		"Reason for FAIL category",		//FAILREASON
		"IV categorisation",			//IVCATEGORY
		"Comment on IV performance",	//IVCOMMENT
		"Electrical categorisation",	//ELECTRICALCATEGORY
		"Comment on electrical performance",				//ELECTRICALCOMMENT
		"S-curves categorisation",		//SCURVECATEGORY
		"Comment on S-curves",  		//SCURVECOMMENT
		"Electrical Special Setting"  		//ELEC_SPECIAL_SETTING
	};

	// constants to identify fields in the above String arrays
	public static final int SERIALNO = 0;
	public static final int CATEGORY = 1;
	public static final int COMMENT = 2;
	public static final int BARREL = 3;
	public static final int B56REASON = 4;
	public static final int FAILREASON = 5;
	public static final int IVCATEGORY = 6;
	public static final int IVCOMMENT = 7;
	public static final int ELECTRICALCATEGORY = 8;
	public static final int ELECTRICALCOMMENT = 9;
	public static final int SCURVECATEGORY = 10;
	public static final int SCURVECOMMENT = 11;
	public static final int ELEC_SPECIAL_SETTING = 12;

	/**
	 * Rows are indexed by INSTITUTE_UPLOAD (0) and SIGNOFF_UPLOAD (1). Columns follow the field
	 * constants, so a new field needs a column in both rows. Only sign-off also requires category,
	 * comment and barrel; the reason fields are compulsory in neither.
	 */
	static final boolean compulsoryFields[][] = {
		//	0		1		2		3		4		5		6		7		8		9		10		11	 	12
		//	SN		Cat		Comm	Bar		B56RR	FailRR	IVCat	IVComm	EcCat	ECComm	ESCat	EScComm	ESS
		{	true,	false,	false,	false,	false,	false,	true,	true,	true,	true,	true,	true,	true	},
		{	true,	true,	true,	true,	false,	false,	true,	true,	true,	true,	true,	true,	true	}
	};

	public static final int INSTITUTE_UPLOAD = 0;
	public static final int SIGNOFF_UPLOAD = 1;
}
