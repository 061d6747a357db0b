/*
 * Diagnostics listener that ConnectOperation attaches to the aircraft. On each update it replaces
 * the wrapper's errorsList with the latest list from the SDK, keeping no history.
 */
package com.garleno.djisharedlibrary.dji;

import dji.sdk.base.DJIDiagnostics;

import java.util.List;

class ConnectDiagnosticsCallback implements DJIDiagnostics.DiagnosticsInformationCallback
{
    final ConnectOperation operation;

    ConnectDiagnosticsCallback(ConnectOperation operation)
    {
        this.operation = operation;
    }

    public void onUpdate(List<DJIDiagnostics> errorsList)
    {
        operation.wrapper.errorsList = errorsList;
    }
}
