/*
 * Runs a command string in a child sh process and returns the shell's exit code, or -1 when the
 * command is empty or the process cannot be run or waited for.
 */
package com.galmevo.wukit.tools.system;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            // stderr is merged into stdout, so the single drain loop below empties both streams.
            Process shellProcess = new ProcessBuilder("sh").redirectErrorStream(true).start();
            shellStream = new DataOutputStream(shellProcess.getOutputStream());
            shellStream.write(command.getBytes());
            // Feeding the command through stdin and then exit makes the shell terminate, so
            // waitFor returns.
            shellStream.writeBytes("\nexit\n");
            shellStream.flush();

            InputStream outStream = shellProcess.getInputStream();
            byte[] buffer = new byte[1024];
            while (outStream.read(buffer) != -1) {
                // discard output so the child never blocks on a full pipe
            }

            // The result is the exit status of sh, which after the exit line is that of the last
            // command run.
            actualRet = shellProcess.waitFor();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        } finally {
            // Only the stdin stream is closed here, whether the run succeeded or threw.
            SysUtils.Close.closeIO(shellStream);
        }

        return actualRet;
    }
}
