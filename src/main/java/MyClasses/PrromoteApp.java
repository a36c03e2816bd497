/*
 * Holds one promoted app entry. The short constructor leaves title, description, icon and
 * downloads null. type decides the layout: 1 is detailed, 2 is a single image, and any other value
 * is neither.
 */
package MyClasses;

public class PrromoteApp
{

	public String title;
	public String description;
	public String coverUrl;
	public String icon;
	public String url;
	public int type;
	public String actionBtn;
	public String downloads;
	public int showAfter = 0;				// the siez of songs after which we hsow up this same promote apps
	public String id;
	public int maxShow;


	public PrromoteApp(String id, String title, String description, String url, String coverUrl, String icon,
	int type, String downloads, String actionBtn, int maxShow, int showAfter)
	{
		this.title = title;
		this.id = id;
		this.showAfter = showAfter;
		this.actionBtn = actionBtn;
		this.description = description;
		this.url = url;
		this.coverUrl = coverUrl;
		this.icon = icon;
		this.type = type;
		this.downloads = downloads;
		this.maxShow = maxShow;
	}

	public PrromoteApp(String id, String coverUrl, String actionBtn , String url, int type, int maxShow, int showAfter)
	{
		this.id = id;
		this.coverUrl = coverUrl;
		this.showAfter = showAfter;
		this.type = type;
		this.actionBtn = actionBtn;
		this.url = url;
		this.maxShow = maxShow;
	}

	/**
	 * Only type 2 counts as a single-image entry, and type 1 is checked separately by
	 * isDetailledType.
	 */
	public boolean isOneImageType()
	{
		if (type == 2)
			return true;
		else
			return false;
	}

	public boolean isDetailledType()
	{
		if (type == 1)
			return true;
		else
			return false;
	}
}
