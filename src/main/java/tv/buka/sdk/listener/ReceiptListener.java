package tv.buka.sdk.listener;

/** The result of one request: onSuccess with its value, or onError with a message or the server's answer. */
public interface ReceiptListener<T> {
    void onSuccess(T t);

    void onError(Object error);
}
