package updatecallbacks;

// Callback type of AppUpdateService.requestUpdate.
public class UpdateRequestCallback extends AppUpdateServiceCallback {
}
