package com.dalsatro.lib.net;

import android.content.Context;

import com.WelbeTra.lib.net.CommonTask;
import com.dalsatro.lib.request.BaseRequest;
import com.dalsatro.lib.response.BaseResponse;

/**
 * A manager runs requests as BaseTasks and tells each task's observer the result, giving itself
 * as the source Observable.
 */
public abstract class BaseManager extends Observable {

    /**
     * Stops every task of this observer.
     */
    public abstract void cancel(Observer observer);

    /**
     * One request: doInBackground fills mResponse, and onPostExecute hands it to mObserver. ps_id
     * is the string resource of the progress dialog; 0 shows none.
     */
    protected abstract class BaseTask extends CommonTask<Void> {

        protected BaseRequest mRequest;
        protected BaseResponse mResponse;
        protected Observer mObserver;

        public BaseTask(Context context, BaseRequest request, BaseResponse response, Observer observer) {
            this(context, 0, request, response, observer);
        }

        public BaseTask(Context context, int ps_id, BaseRequest request, BaseResponse response, Observer observer) {
            super(context, ps_id);
            mRequest = request;
            mResponse = response;
            mObserver = observer;
        }

        /**
         * Marks the task cancelled and closes its progress dialog; onPostExecute will not run.
         */
        protected void cancel() {
            onCanceled();
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mObserver instanceof AsyncTaskObserver) {
                ((AsyncTaskObserver) mObserver).onPreExecute(mRequest);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mObserver instanceof AsyncTaskObserver) {
                ((AsyncTaskObserver) mObserver).onPostExecute(mResponse);
            }
            if (mObserver != null) {
                mObserver.update(BaseManager.this, mResponse);
            }
        }
    }
}
