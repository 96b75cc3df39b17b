package com.melvarex.x.collect.entities;

parcelable WifiItem2;
