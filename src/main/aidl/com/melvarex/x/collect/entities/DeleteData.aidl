package com.melvarex.x.collect.entities;

parcelable DeleteData;
