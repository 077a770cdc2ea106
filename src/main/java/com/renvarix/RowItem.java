package com.renvarix;

/** A row of NGODetailNew's list. */
public class RowItem {
}
