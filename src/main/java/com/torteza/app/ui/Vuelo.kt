package com.torteza.app.ui
