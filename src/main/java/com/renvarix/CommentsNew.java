package com.renvarix;

/** The comments screen as the main feed's rows open it; Comments does the work. */
public class CommentsNew extends Comments {
}
