package com.galdaro.visor.fragments;

import android.support.v4.app.Fragment;

/**
 * "Mi carpeta": the downloaded editions. The side-menu issue fills this screen; for now the tile
 * opens an empty pane.
 */
public class BookstoreFragment extends Fragment {
}
