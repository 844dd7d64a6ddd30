package com.galmevo.wukit.tools.system;

import java.io.DataOutputStream;
import java.io.IOException;

public class ShellUtil {
    private ShellUtil() {
    }

    static ShellUtil newInstance() {
        return new ShellUtil();
    }

    /**
     * 执行一段命令
     * @param command 命令
     * @return 返回值
     */
    public int executeCmd(String command){
        if (SysUtils.Text.isEmpty(command)){
            return -1;
        }

        int actualRet = -1;
        DataOutputStream shellStream = null;

        try {
            Process shellProcess = Runtime.getRuntime().exec("sh");
            shellStream = new DataOutputStream(shellProcess.getOutputStream());
            shellStream.write(command.getBytes());
            shellStream.writeBytes("exit\n");
            shellStream.flush();

            actualRet = shellProcess.waitFor();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(shellStream);
        }

        return actualRet;
    }
}
