package com.dalsatro.legendcommon.entity;

/**
 * One uploaded test. Serialized by its getters, so the JSON names are testTime, testType,
 * testInfo and testResult, the names UploadTestDataRequest filters on.
 */
public class TestDataBean {
    private String testTime;
    private String testType;
    private TestInfoBean testInfo;
    private TestResultBean testResult;

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public TestInfoBean getTestInfo() {
        return testInfo;
    }

    public void setTestInfo(TestInfoBean testInfo) {
        this.testInfo = testInfo;
    }

    public TestResultBean getTestResult() {
        return testResult;
    }

    public void setTestResult(TestResultBean testResult) {
        this.testResult = testResult;
    }
}
