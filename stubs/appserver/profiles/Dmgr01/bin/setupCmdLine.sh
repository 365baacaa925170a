#!/bin/sh
# Stand-in for the application server's setupCmdLine.sh of profile Dmgr01, written for this project.
# USER_INSTALL_ROOT is relative to the install's bin folder.
WAS_CELL=testCell01
WAS_NODE=testCellManager01
USER_INSTALL_ROOT=../profiles/Dmgr01
export WAS_CELL WAS_NODE USER_INSTALL_ROOT
