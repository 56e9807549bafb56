/*
 * Supplies the placeholder for the details pane: onCreateView inflates empty_view against the
 * container without attaching it, because the fragment manager adds the returned view itself.
 */
package com.quasaro.reha;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Details pane shown in dual pane while nothing is selected.
 */
public class EmptyFragment
extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.empty_view, container, false);
    }
}
