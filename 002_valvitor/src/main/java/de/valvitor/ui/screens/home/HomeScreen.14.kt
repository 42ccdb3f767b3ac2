package de.valvitor.ui.screens.home
