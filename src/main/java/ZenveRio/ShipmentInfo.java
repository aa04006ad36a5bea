package ZenveRio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class ShipmentInfo
{
	Statement statement;
	ResultSet resultSet;
	StringBuffer sqlStat;

	Vector shipmentList;

	SCTDBInterface db;

	//constructor
	public ShipmentInfo()
	{
		db = SCTDBInterface.getInstance();
		shipmentList = new Vector();
	}

	public Vector getShipmentVector(){
		return shipmentList;
	}

	/**
	 * Returns the ctype of the first row, or null when no rows match. With getList true the list
	 * is restarted. With getList false, rows are appended to the existing list.
	 */
	public String getitemsinShipment(String locn, String from_sn, String to_sn, boolean getList) throws Exception{
		//get list of items from inst in shipment between from_sn and to_sn

		String ctype; //this holds the production context type of the shipment,
						//to tell if it is module, disc or hic.

		//if first time in, make a new list
		if(getList) shipmentList = new Vector();

		sqlStat = new StringBuffer("SELECT ");

		sqlStat.append("ser_no,ctype,assembled FROM items");

		// locn is used as a LIKE pattern, so % wildcards apply. The serial range compares as
		// strings and includes both ends.
		sqlStat.append(" WHERE locn_name LIKE ? AND ser_no >= ? AND ser_no <= ?");

		sqlStat.append(" ORDER BY ser_no");

		PreparedStatement pstmt = db.connection.prepareStatement(sqlStat.toString());
		pstmt.setString(1,locn);
		pstmt.setString(2,from_sn);
		pstmt.setString(3,to_sn);
		statement = pstmt;

		System.out.println("Checking your ownership of items from "+from_sn+" to "+to_sn+" ...");
		resultSet = pstmt.executeQuery();

		int nItems=0,nValidItems=0;
		ctype = null;
		for(boolean finished = resultSet.next() ; finished ; finished = resultSet.next())
		{
			nItems++;
			String sn = resultSet.getString(1);
			//save ctype value
			if(ctype==null)	ctype = resultSet.getString(2);
			String assembled = resultSet.getString(3);

			// When building a list, a first row of one of these types ends the scan at once,
			// leaving nValidItems at 0.
			if(ctype.equals("bmHASIC") && getList) {
				System.out.println(sn + " is invalid. Please use the barcode number!!!");
				break;
			}
			else if(ctype.equals("bmHPC") && getList) {
				System.out.println(sn + " is invalid. Please use the barcode number!!!");
				break;
			}
			else if(ctype.equals("bmBB") && getList) {
				System.out.println(sn + " is invalid. Please use the barcode number!!!");
				break;
			}
			else{
				// Outside list building, assembled ("YES") items of these types are skipped. All
				// other items are accepted.
				if( (ctype.equals("bmHASIC") && assembled.equals("YES")) ||
					(ctype.equals("bmHPC") && assembled.equals("YES")) ||
					(ctype.equals("bmBB") && assembled.equals("YES")) )
				{
				}
				else{
					//valid so add to valid items vector
					Vector serialNo = new Vector();
					//always get serial number
					serialNo.addElement(sn);
					//always get ctype (type of production context)
					serialNo.addElement(ctype);
					//always get assembled (YES or NO)
					serialNo.addElement(assembled);

					//add item to list if it isn't there already!!
					if(!shipmentList.contains(serialNo))
						shipmentList.addElement(serialNo);

					nValidItems++;
				}//end of if statement checking for assembled items.
			}//end of if statement checking for bar code.
		}//end of resultset.next() loop
		System.out.println("Retrieved "+nItems+" records in total, and validated your ownership of "+nValidItems);
		statement.close();
		return ctype;
	}//end of get Items in Locn()


}
