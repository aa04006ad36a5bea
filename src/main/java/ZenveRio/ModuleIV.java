package ZenveRio;

/**
* One IV test of a module (an SCTDAQ module IV test): where and when it was
* taken, its leakage currents at 150V, 350V and 500V (0.0 = no data),
* the temperature of the module and the link to its plot (null if none).
*/

public class ModuleIV
{
	String location,date,temperature,link;
	double i150,i350,i500;

	/**
	 * A current of 0.0 means no data, not zero current. temp is already formatted ("n/a" when
	 * unknown), and link may be null.
	 */
	public ModuleIV(String loc, String date, double i150, double i350, double i500, String temp, String link)
	{
		this.location = loc;
		this.date = date;
		this.i150 = i150;
		this.i350 = i350;
		this.i500 = i500;
		this.temperature = temp;
		this.link = link;
	}

	public String getLocation()
	{
		return location;
	}

	public String getDate()
	{
		return date;
	}

	public double geti150()
	{
		return i150;
	}

	public double geti350()
	{
		return i350;
	}

	public double geti500()
	{
		return i500;
	}

	public String getTemperature()
	{
		return temperature;
	}

	public String getLink()
	{
		return link;
	}
}
