/*
 * Looks up app resources by type and name at run time through getIdentifier, scoped to the
 * context's package. Each getter returns null when the name does not resolve, since getIdentifier
 * yields 0 for an unknown resource.
 */
package velbetor.lib;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

public class MyGetRes extends Application
{

	public static Resources GetRes(Context context)
	{
		return context.getResources();
	}

	public static int GetResIdBy(Context context, String type, String name)
	{
		return GetRes(context).getIdentifier(name, type, context.getPackageName());
	}

	public static String GetResStringByName(Context context, String name)
	{
		// The id is resolved twice, once for the check and once for the fetch; both calls go
		// through the same name lookup.
		if (GetResIdBy(context, "string", name) != 0) return GetRes(context).getString(GetResIdBy(context, "string", name));
		return null;
	}

	public static Drawable GetResDrawableByName(Context context, String name)
	{
		if (GetResIdBy(context, "drawable", name) != 0) return GetRes(context).getDrawable(GetResIdBy(context, "drawable", name));
		return null;
	}

	public static XmlResourceParser GetResLayoutByName(Context context, String name)
	{
		if (GetResIdBy(context, "layout", name) != 0) return GetRes(context).getLayout(GetResIdBy(context, "layout", name));
		return null;
	}

	public static XmlResourceParser GetResAnimByName(Context context, String name)
	{
		if (GetResIdBy(context, "anim", name) != 0) return GetRes(context).getAnimation(GetResIdBy(context, "anim", name));
		return null;
	}
}
