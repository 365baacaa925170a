#!/bin/sh
# Stand-in for the application server's setupCmdLine.sh of profile AppSrv01, written for this project.
# USER_INSTALL_ROOT is relative to the install's bin folder.
WAS_CELL=testNode01Cell
WAS_NODE=testNode01
USER_INSTALL_ROOT=../profiles/AppSrv01
export WAS_CELL WAS_NODE USER_INSTALL_ROOT
