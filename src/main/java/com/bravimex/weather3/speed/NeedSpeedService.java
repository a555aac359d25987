/*
 * Times two server addresses in a scheduled job and saves the faster one as the best address.
 * onStartJob submits a task to a CityRequester, and that task runs measureBestAddress.
 * measureBestAddress submits both speed tests and blocks until each finishes. It then compares
 * their times and stores the choice through SpeedTester. The job reports completion from inside
 * the submitted task and asks for a retry only when neither test produced a time.
 */
package com.bravimex.weather3.speed;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bravimex.weather3.core.service.SpeedTester;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.task.CancelableRequest;
import com.bravimex.weather3.core.service.common.task.CityRequester;

public class NeedSpeedService extends JobService {
    private static final String TAG = NeedSpeedService.class.getName();

    private CityRequester speedRequester;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Created lazily and reused for later jobs on this service instance.
        if (speedRequester == null) {
            speedRequester = new CityRequester();
        }

        speedRequester.submit(new CityRequester.ResultCallback<Object>() {
            @Override
            public Object doInBackground(CityRequester.ResponseData result) {
                boolean ret = measureBestAddress(speedRequester);

                // Passing !ret asks the scheduler to reschedule only when measurement failed, that
                // is, when both times are -1.
                jobFinished(params, !ret);
                return null;
            }
        }, null, 2);

        // True keeps the job running until the task calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * A time of -1 marks a failed test. When both times are valid, the strictly smaller one wins
     * and a tie goes to the internal address: 80 vs 120 picks external, 120 vs 80 internal, 100 vs
     * 100 internal. When both are -1, the external address is still saved and false is returned.
     */
    private boolean measureBestAddress(CityRequester speedRequester) {
        CancelableRequest externalRequest = speedRequester.submit(
                new SpeedTestTask("weather.external.example"), null, 2);
        CancelableRequest internalRequest = speedRequester.submit(
                new SpeedTestTask("weather.internal.example"), null, 2);

        // wait for request finish
        externalRequest.waitForCompletion();
        internalRequest.waitForCompletion();

        boolean ret = false;

        SpeedResult externalSpeed =
                (SpeedResult) externalRequest.getResult();
        SpeedResult internalSpeed =
                (SpeedResult) internalRequest.getResult();
        String bestAddress = externalSpeed.address;
        int bestTime = externalSpeed.time;

        if (externalSpeed.time == -1 && internalSpeed.time == -1) {
            // do nothing.
        } else if (externalSpeed.time == -1) {
            ret = true;
            bestTime = internalSpeed.time;
            bestAddress = internalSpeed.address;
        } else if (internalSpeed.time == -1) {
            ret = true;
            bestTime = externalSpeed.time;
            bestAddress = externalSpeed.address;
        } else if (externalSpeed.time < internalSpeed.time) {
            ret = true;
            bestTime = externalSpeed.time;
            bestAddress = externalSpeed.address;
        } else {
            ret = true;
            bestTime = internalSpeed.time;
            bestAddress = internalSpeed.address;
        }

        Logger.debug(TAG, "NeedSpeed ===> external address: %s, time: %d",
                externalSpeed.address, externalSpeed.time);
        Logger.debug(TAG, "NeedSpeed ===> internal address: %s, time: %d",
                internalSpeed.address, internalSpeed.time);
        Logger.debug(TAG, "NeedSpeed ===> best address: %s, time: %d",
                bestAddress, bestTime);

        // init gives SpeedTester a context before the save; commit persists the chosen address.
        SpeedTester.getInstance().init(getApplicationContext());
        // save new best speed
        SpeedTester.getInstance().setBestAddress(bestAddress);
        SpeedTester.getInstance().commit();

        return ret;
    }

}
