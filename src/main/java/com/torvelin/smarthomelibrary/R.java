package com.torvelin.smarthomelibrary;

public final class R
{
}
