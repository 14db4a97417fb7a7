package com.garbevel.landgrabbers;

import com.garbevel.GarbevelMainActivity;

/**
 * The class body is empty, so all behaviour comes from GarbevelMainActivity.
 */
public class Main extends GarbevelMainActivity {

}
