package com.company;

public final class R {}
