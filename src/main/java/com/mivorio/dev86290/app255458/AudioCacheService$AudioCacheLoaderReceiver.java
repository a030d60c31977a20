package com.mivorio.dev86290.app255458;
