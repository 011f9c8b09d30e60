package com.cyrora.prism.ui.discover
