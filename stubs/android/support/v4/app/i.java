package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment (obfuscated name i): a framework Fragment whose
 * callbacks run the obfuscated hooks that the project's fragments override.
 */
public class i extends android.app.Fragment
{
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        r();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        s();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        e();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        c();
    }

    /** onCreateView hook */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    /** onCreate hook */
    public void a(Bundle savedInstanceState)
    {
    }

    /** onAttach hook */
    public void a(Activity activity)
    {
    }

    /** onViewCreated hook */
    public void a(View view, Bundle savedInstanceState)
    {
    }

    /** onSaveInstanceState hook */
    public void e(Bundle outState)
    {
    }

    /** onResume hook */
    public void r()
    {
    }

    /** onPause hook */
    public void s()
    {
    }

    /** onStop hook */
    public void e()
    {
    }

    /** onDetach hook */
    public void c()
    {
    }

    /** setArguments */
    public void g(Bundle args)
    {
        setArguments(args);
    }

    /** getArguments */
    public Bundle h()
    {
        return getArguments();
    }

    /** getActivity */
    public Activity l()
    {
        return getActivity();
    }

    /** getString */
    public final String a(int resId)
    {
        return getString(resId);
    }
}
