package android.support.v7.app;

/** Stand-in for the support library's ActionBar: passes each call to the framework action bar. */
public class ActionBar
{
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar)
    {
        this.bar = bar;
    }

    public void setTitle(CharSequence title)
    {
        // Calls go straight to the framework bar, unlike the support library, which drives its own
        // bar view.
        bar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle)
    {
        bar.setSubtitle(subtitle);
    }

    public void setIcon(int resId)
    {
        bar.setIcon(resId);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo)
    {
        bar.setDisplayUseLogoEnabled(useLogo);
    }

    public void setDisplayShowHomeEnabled(boolean showHome)
    {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayHomeAsUpEnabled(boolean homeAsUp)
    {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle)
    {
        bar.setDisplayShowTitleEnabled(showTitle);
    }
}
