package com.dalrotix.app.ui.screens
